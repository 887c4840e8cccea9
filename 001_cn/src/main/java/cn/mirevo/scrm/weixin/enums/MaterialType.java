/*
 * Names the material kinds by lowercase string codes, such as "news" or "thumb", and resolves a
 * code back to its constant through a map built at class load.
 */
package cn.mirevo.scrm.weixin.enums;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * @Desc 素材类型
 */
public  enum MaterialType{
	
	/** 图文消息 */
	NEWS("news", "图文消息"),
	/** 音频 */
	VOICE("voice", "音频"),
	/** 图片 */
	IMAGE("image", "图片"),
	/** 视频 */
	VIDEO("video", "视频"),
	/** 缩略图 */
	THUMB("thumb", "缩略图"),
	/** 图文中的图片 */
	NEWS_IMG("news_img", "图文中的图片"),
	/** 文本消息 */
	TEXT("text", "文本消息"),
	;

	/** 微信素材类型value */
	String value;
	
	/** 描述 */
	String desc;
	
	/**
	 * value 到枚举的映射
	 */
	private static Map<String, MaterialType> cache = Arrays.stream(MaterialType.values()).collect(Collectors.toMap(MaterialType::getValue, Function.identity()));

	public String getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	MaterialType(String value, String desc) {
		this.value = value;
		this.desc = desc;
	}
	
	/**
	 * Lookup is exact and case-sensitive: "image" gives IMAGE, while "IMAGE" or an unknown code
	 * gives null.
	 */
	public static MaterialType getByValue(String value) {
		return cache.get(value);
	}
}
