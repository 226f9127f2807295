package com.velvatec.portal.service.local.object;

/**
 * Has no fields, so Gson serializes it as an empty object.
 */
public class WlanNetworkRestartParams {
  // empty request object
}
