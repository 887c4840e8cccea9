package com.kuaike.scrm.dal.official.reply.dto;

import lombok.Data;

@Data
public class KeywordAutoReplyDto {
}
