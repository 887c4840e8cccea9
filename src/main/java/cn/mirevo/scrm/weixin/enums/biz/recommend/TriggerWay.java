package cn.mirevo.scrm.weixin.enums.biz.recommend;

/** A rule for every menu or every channel code is stored with the trigger condition ALL. */
public enum TriggerWay {
    ALL
}
