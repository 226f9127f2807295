package com.velvatec.portal.service.cloud.request;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Base of the requests whose input travels in the URL.
 */
public abstract class GetReqBase {

    /**
     * "?key=value&..." in the map's order, not URL-encoded (as CloudSvc builds its other queries); "" for an empty
     * map. The label names the request in the log.
     */
    protected String createQueryString(String label, LinkedHashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Timber.d("%s query: %s", label, query);
        return query.toString();
    }
}
