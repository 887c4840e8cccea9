package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQuery;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQueryResp;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQuery;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQueryResp;
import cn.mirevo.pay.business.dto.request.audit.trans.TransCalDto;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListCalReq;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryReq;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryResp;

/**
 * The pay centre's audit of transfers (another program).
 */
public interface PayTransAuditService {

    TransListQueryResp queryList(TransListQueryReq req);

    TransCalDto queryCal(TransListCalReq req);

    /** Pays the picked transfers as one batch; needs the verify code last sent to the operator. */
    void submitTrans(ManualTransReq req);

    void rejectTrans(ManualTransReq req);

    /** Marks the picked transfers as paid outside the pay centre. */
    void markTrans(ManualTransReq req);

    TransBatchListQueryResp queryTransBatchList(TransBatchListQuery req);

    TransBatchItemQueryResp queryTransBatchItems(TransBatchItemQuery req);
}
