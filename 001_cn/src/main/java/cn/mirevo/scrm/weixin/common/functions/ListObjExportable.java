/*
 * Empty marker interface with no methods to implement.
 */
package cn.mirevo.scrm.weixin.common.functions;

public interface ListObjExportable {

}
