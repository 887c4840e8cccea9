/*
 * Declares one operation that applies the tag changes described by a FixTagParams.
 */
package cn.mirevo.scrm.initData.service;

import cn.mirevo.scrm.initData.dto.FixTagParams;

public interface FixTagService {


    void removeTag(FixTagParams fixTagParams);

}
