package cn.mirevo.pay.business.dto.request.audit.trans;

import java.io.Serializable;

import lombok.Data;

/**
 * Picks transfers: 0 the request ids named, 1 all the query finds, 2 all but the ones named.
 */
@Data
public class TransListCalReq implements Serializable {

    private TransListQueryReq query;

    private Integer selectMode;
}
