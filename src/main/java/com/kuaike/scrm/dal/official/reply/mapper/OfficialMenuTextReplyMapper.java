/*
 * Generic tk.mybatis CRUD for official_menu_text_reply, with no custom SQL.
 */
package com.kuaike.scrm.dal.official.reply.mapper;

import com.kuaike.scrm.dal.official.reply.entity.OfficialMenuTextReply;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialMenuTextReplyMapper extends Mapper<OfficialMenuTextReply> {
}
