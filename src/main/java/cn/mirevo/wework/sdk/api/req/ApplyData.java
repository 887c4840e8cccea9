package cn.mirevo.wework.sdk.api.req;

import java.util.List;

import lombok.Data;

/**
 * The filled-in form of an approval request.
 */
@Data
public class ApplyData {

    private List<Content> contents;
}
