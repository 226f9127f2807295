package com.velvatec.portal.service.cloud.request;

import java.util.LinkedHashMap;

public class DeviceListReq extends GetReqBase {

    public String ManagerId;

    /**
     * Get the request data as a query string for "GET /ap/manager".
     *
     * @return A query string equivalent of this object
     */
    @Override
    public String toString() {

        // LinkedHashMap keeps parameters in insertion order for the query string.
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("managerid", ManagerId);

        return createQueryString("GET /ap/manager", map);
    }
}
