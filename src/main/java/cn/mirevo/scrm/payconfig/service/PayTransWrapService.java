/*
 * Declares the transfer audit operations: listing and totalling transfers, submitting, rejecting
 * or marking them, and browsing transfer batches.
 */
package cn.mirevo.scrm.payconfig.service;

import cn.mirevo.scrm.payconfig.dto.req.trans.ManualTransReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchItemDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchItemQuery;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchListQuery;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransCalDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransItemDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransListCalReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransListQueryReq;

import java.util.List;

/**
 * The transfer audit console of the current user's corp.
 */
public interface PayTransWrapService {

    List<TransItemDto> queryList(TransListQueryReq req);

    /**
     * Returns TransCalDto, whose total is a String and count an Integer.
     */
    TransCalDto queryCal(TransListCalReq req);

    /**
     * Submit, reject and mark share ManualTransReq.
     */
    void submitTrans(ManualTransReq req);

    void rejectTrans(ManualTransReq req);

    void markTrans(ManualTransReq req);

    List<TransBatchItemDto> queryTransBatchList(TransBatchListQuery req);

    /**
     * Batch items come back as the same TransItemDto rows that queryList returns.
     */
    List<TransItemDto> queryTransBatchItems(TransBatchItemQuery req);
}
