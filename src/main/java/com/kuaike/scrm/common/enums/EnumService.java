package com.kuaike.scrm.common.enums;

/**
 * The same contract as {@link com.kuaike.common.enums.EnumService}, under the package the e-contract
 * enums import: a number to store and a text to show.
 */
public interface EnumService extends com.kuaike.common.enums.EnumService {
}
