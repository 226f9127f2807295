/*
 * Checks whether a portal's vendor and product pair is listed for an app-level product type, using
 * a table built once in a static block.
 */
package com.velvatec.portal.util;

import android.util.SparseArray;

import com.velvatec.portal.data.Portal;

import java.util.ArrayList;
import java.util.List;

public class ProductCheckUtil {
    /**
     * Keyed by ProductType ordinal because SparseArray takes int keys. The last two product types
     * share one list object.
     */
    private static SparseArray<List<Integer>> productList;

    static {
        productList = new SparseArray<List<Integer>>();

        List<Integer> portalProductList = new ArrayList<>();
        portalProductList.add(0x00010001);
        List<Integer> portal2ProductList = new ArrayList<>();
        portal2ProductList.add(0x00010004);
        portal2ProductList.add(0x00030001);
        List<Integer> portal2RazerProductList = new ArrayList<>();
        portal2RazerProductList.add(0x00030001);

        productList.append(Portal.ProductType.PORTAL.ordinal(), portalProductList);
        productList.append(Portal.ProductType.PORTAL2.ordinal(), portal2ProductList);
        productList.append(Portal.ProductType.Portal2Razer.ordinal(), portal2RazerProductList);
        productList.append(Portal.ProductType.RazerSila.ordinal(), portal2RazerProductList);
    }

    /**
     * A type with no entry, or with an empty list, passes. Otherwise the vendor id is shifted into
     * the upper 16 bits and the product type is added. Example: vid 0x0003 with pid 0x0001 gives
     * 0x00030001, which is in the PORTAL2 list, so that pair passes for PORTAL2.
     */
    public static boolean checkProductMeshSupport(Portal.ProductType productType, com.velvatec.libportal.Portal portal) {
        List<Integer> idlist = productList.get(productType.ordinal());
        if (idlist != null && idlist.size() > 0) {
            int vid = portal.getVendorId();
            int pid = portal.getProductType();
            if (idlist.contains((vid << 16) + pid)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
