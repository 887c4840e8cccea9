package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.CustomerDto;

import java.util.List;

/**
 * The customers of an imported batch (a spreadsheet or leads), kept in Redis under the batch id
 * until a task takes them.
 */
public interface CachePhoneService {

    List<CustomerDto> getCustomer(String batchId);

    void deleteCustomerCache(String batchId);
}
