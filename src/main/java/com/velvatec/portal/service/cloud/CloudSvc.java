/*
 * Wraps cloud service endpoints in asynchronous calls. Each public method builds a URL from the
 * service base URL in Config plus an endpoint path (a few also add a query or path value),
 * serializes its request object to JSON with the shared Gson when a body is sent, and hands the
 * call to the shared RestService. Every callback follows one pattern: the body is parsed into the
 * method's result type, HTTP 200 goes to onSuccess, any other status goes to onError with the
 * parsed body, and an exception during parsing or inside the listener call goes to onError with -3
 * and null. Callers usually go through getInstance, which keeps one lazily built instance holding
 * the Gson and RestService. Those two fields are set only in the constructor, so the class itself
 * imposes no order of calls.
 */
package com.velvatec.portal.service.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libcore.log.LogManager;
import com.velvatec.portal.Config;
import com.velvatec.portal.service.cloud.request.AliasReq;
import com.velvatec.portal.service.cloud.request.CreateGuestNetworkReq;
import com.velvatec.portal.service.cloud.request.DeleteGuestNetworkReq;
import com.velvatec.portal.service.cloud.request.DeviceListReq;
import com.velvatec.portal.service.cloud.request.PostAckUpgradeReq;
import com.velvatec.portal.service.cloud.request.PostUserDeviceReq;
import com.velvatec.portal.service.cloud.request.PostUserRegLoginReq;
import com.velvatec.portal.service.cloud.request.PostUserUnregisterReq;
import com.velvatec.portal.service.cloud.request.PostWebUIReq;
import com.velvatec.portal.service.cloud.request.PutApManagerReq;
import com.velvatec.portal.service.cloud.request.PutApRebootReq;
import com.velvatec.portal.service.cloud.request.PutApReq;
import com.velvatec.portal.service.cloud.request.PutBeamReq;
import com.velvatec.portal.service.cloud.request.PutCompatibilityReq;
import com.velvatec.portal.service.cloud.request.PutLocReq;
import com.velvatec.portal.service.cloud.request.PutParentalControl;
import com.velvatec.portal.service.cloud.request.PutRouterSettings;
import com.velvatec.portal.service.cloud.request.PutUserDC;
import com.velvatec.portal.service.cloud.request.ResetReq;
import com.velvatec.portal.service.cloud.request.SoftResetReq;
import com.velvatec.portal.service.cloud.response.GetDeviceListResp;
import com.velvatec.portal.service.cloud.response.GetParentalResp;
import com.velvatec.portal.service.cloud.response.GetSettingsResp;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingResp;
import com.velvatec.portal.service.cloud.response.MeshQualityResp;
import com.velvatec.portal.service.cloud.response.NetInfoResp;
import com.velvatec.portal.service.cloud.response.PostUserAssociateReq;
import com.velvatec.portal.service.cloud.response.PostUserAssociateResp;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenReq;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenResp;
import com.velvatec.portal.service.cloud.response.PostUserRegLoginResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.service.local.object.PostMeshRootReq;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Apart from the two helpers built in the constructor, the class keeps no state. Every public
 * method returns at once and reports its outcome only through the listener it was given.
 */
@SuppressWarnings("unused")
public class CloudSvc {
	/**
	 * Stays null until the first getInstance call builds the shared instance.
	 */
	private static CloudSvc mInstance = null;

	/**
	 * Comes from Utils.createTypedGson. It serializes every request body and parses every
	 * response, so its configuration decides how field names map to JSON in both directions.
	 */
	private Gson mGson;

	/**
	 * Carries every request. Each method passes it a URL, a header map, an optional body and a
	 * RestServiceListener, whose onRequestResult receives the status code and the raw response
	 * text.
	 */
	private RestService mRestService;

	/**
	 * The constructor is public, so callers can also create separate instances, each with its own
	 * Gson and RestService, next to the one that getInstance hands out.
	 */
	public CloudSvc() {
		mGson = Utils.createTypedGson();
		mRestService = new RestService();
	}

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static CloudSvc getInstance() {
		if (mInstance == null) {
			mInstance = new CloudSvc();
		}
		return mInstance;
	}

	/**
	 * Callback contract for every endpoint in this class. A listener whose onSuccess throws is
	 * then also sent onError(-3, null), because the listener call sits inside the same try block
	 * as the parsing.
	 */
	public interface OnResultListener<T> {

		/**
		 * Called only for HTTP 200. T is the endpoint's response class, and result can be null
		 * when the body was empty, since Gson returns null for empty input.
		 */
		void onSuccess(int code, T result);

		/**
		 * Every response class in this file is passed here, so each is a RespBase subtype. That
		 * lets error handling read common fields without knowing the endpoint. code is the HTTP
		 * status, or -3 with a null result when an exception was caught.
		 */
		void onError(int code, RespBase result);
	}

	/**
	 * Joins each entry as key=value with '&' in the map's iteration order. Keys and values are
	 * concatenated in their String form with no URL encoding, so a null value becomes the text
	 * "null" and a space stays raw. Example: a LinkedHashMap {page=1, size=20} gives
	 * "page=1&size=20"; an empty map gives "".
	 */
	private String getParams(Map<String, Object> params) {
		String paramString = "";

		Set<Map.Entry<String, Object> > set = params.entrySet();
		for(Map.Entry<String, Object> entry : set) {
			// Skips the separator only before the first pair. After that, paramString always
			// contains at least "=", so it is never empty again.
			if (!TextUtils.isEmpty(paramString)) {
				paramString += "&";
			}
			paramString += entry.getKey() + "=" + entry.getValue();
		}
		return paramString;
	}

	// GET
	public void getNetworkList(Map<String, Object> params, final OnResultListener<NetInfoResp> listener) {
		// The base URL is read from Config on every call, so a change there takes effect on the
		// next request without rebuilding this object.
		String url = Config.getInstance().getServiceUrl() + "/net/info";
		// Appends '?' and the query only when there is at least one parameter. A null or empty map
		// leaves the bare /net/info URL with no trailing '?'.
		if (params != null && !params.isEmpty()) {
			url += "?" + getParams(params);
		}
		// The header map is always empty here, as in every method of this class; any headers the
		// request carries must be added by RestService.
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.get(url, headers, new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				// Logs the raw body before parsing, so it is recorded even when the JSON turns out
				// to be malformed.
				Timber.i("get network list: " + response);
				try {
					// Parsing runs before the status check, so error bodies are parsed into the
					// same class. Malformed JSON throws and falls into the catch, giving -3
					// instead of the HTTP status.
					NetInfoResp result = mGson.fromJson(response, NetInfoResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						// Attaches the raw JSON text to the result only for a non-blank body. For
						// an empty body Gson returns null, and this check keeps setJsonString from
						// being called on that null result.
						if (!StringUtils.isBlank(response)) {
							result.setJsonString(response);
						}
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					// -3 is this class's marker for a local failure rather than an HTTP status. It
					// is sent with a null result, so listeners must not read fields from result
					// for this code.
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void updateDeviceList(DeviceListReq req, final OnResultListener<GetDeviceListResp> listener) {
		// Appends the text of req.toString() directly after "/net/devices" with no separator added
		// here. Any leading '/' or '?' must therefore come from that text.
		String url = Config.getInstance().getServiceUrl() + "/net/devices" + req.toString();
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		// Posts an empty body, so everything this request carries travels in the URL built above.
		mRestService.post(url, headers, "", new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					GetDeviceListResp result = mGson.fromJson(response, GetDeviceListResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// GET
	public void getDeviceList(DeviceListReq req, final OnResultListener<GetDeviceListResp> listener) {
		// Uses the same URL construction as updateDeviceList but sends a GET, and both parse a
		// GetDeviceListResp.
		String url = Config.getInstance().getServiceUrl() + "/net/devices" + req.toString();
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.get(url, headers, new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					GetDeviceListResp result = mGson.fromJson(response, GetDeviceListResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// PUT
	public void updateNetwork(PutApManagerReq req, final OnResultListener<RespBase> listener) {
		// Sends the serialized request as a PUT body to /ap/manager; only a 200 status counts as
		// success.
		String url = Config.getInstance().getServiceUrl() + "/ap/manager";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void ackUpdate(PostAckUpgradeReq req, final OnResultListener<RespBase> listener) {
		// Posts the serialized acknowledgement to /upgrade/ack and parses only the common RespBase
		// fields from the reply.
		String url = Config.getInstance().getServiceUrl() + "/upgrade/ack";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void associate(PostUserAssociateReq req, final OnResultListener<PostUserAssociateResp> listener) {
		// Posts to /user/associate and parses a PostUserAssociateResp, which reaches onError as
		// well as onSuccess.
		String url = Config.getInstance().getServiceUrl() + "/user/associate";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();

		// Passes an extra true argument to RestService.post; what it switches is defined there.
		// Only this method and getToken use this longer overload.
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					PostUserAssociateResp result = mGson.fromJson(response, PostUserAssociateResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		}, true);
	}

	// GET
	public void checkUpdate(final OnResultListener<GetUpgradePendingResp> listener) {
		// Takes no request object, so the GET has neither a query nor a body.
		String url = Config.getInstance().getServiceUrl() + "/upgrade/pending";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.get(url, headers, new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					GetUpgradePendingResp result = mGson.fromJson(response, GetUpgradePendingResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// PUT
	public void rebootPortal(PutApRebootReq req, final OnResultListener<RespBase> listener) {
		// The reboot request is sent as a PUT with a JSON body, not as a POST.
		String url = Config.getInstance().getServiceUrl() + "/ap/reboot";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void deleteNetwork(PostUserUnregisterReq req, final OnResultListener<RespBase> listener) {
		// Posts to /user/unregister, and a non-200 reply still reaches onError with its parsed
		// RespBase.
		String url = Config.getInstance().getServiceUrl() + "/user/unregister";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();

		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void getToken(PostUserRegGetTokenReq req, final OnResultListener<PostUserRegGetTokenResp> listener) {
		// Posts to /user/register and parses a PostUserRegGetTokenResp.
		String url = Config.getInstance().getServiceUrl() + "/user/register";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		// The trailing flag given to post is true only when req.Rwunique holds non-whitespace
		// text. A null, empty or blank value gives false.
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					PostUserRegGetTokenResp result = mGson.fromJson(response, PostUserRegGetTokenResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		}, !StringUtils.isBlank(req.Rwunique));
	}


	// PUT
	public void updateRouter(PutApReq req, final OnResultListener<RespBase> listener) {
		// Sends a PUT to the bare /ap path with the serialized PutApReq as the body.
		String url = Config.getInstance().getServiceUrl() + "/ap";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void setWebGUI(PostWebUIReq req, final OnResultListener<RespBase> listener) {
		// Posts to /net/webui; the result type is RespBase, so only common fields come back.
		String url = Config.getInstance().getServiceUrl() + "/net/webui";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void updateFCMToken(PostUserDeviceReq req, final OnResultListener<RespBase> listener) {
		// Posts the serialized PostUserDeviceReq to /user/device.
		String url = Config.getInstance().getServiceUrl() + "/user/device";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	/**
	 * Shares the /guest/network path with deleteGuestNetwork; only the HTTP method, POST here,
	 * tells the two operations apart.
	 */
	public void createGuestNetwork(CreateGuestNetworkReq req, final OnResultListener<RespBase> listener) {
		String url = Config.getInstance().getServiceUrl() + "/guest/network";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	public void deleteGuestNetwork(DeleteGuestNetworkReq req, final OnResultListener<RespBase> listener) {
		String url = Config.getInstance().getServiceUrl() + "/guest/network";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		// Sends a DELETE that carries a JSON body, so the request object travels in the body and
		// not in the URL.
		mRestService.delete(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// PUT
	public void setCompatibilityMode(PutCompatibilityReq req, final OnResultListener<RespBase> listener) {
		// Sends a PUT to /ap/dfscompatmode with the serialized PutCompatibilityReq.
		String url = Config.getInstance().getServiceUrl() + "/ap/dfscompatmode";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	/**
	 * Takes a request class from the local service package but sends it to the cloud, serialized
	 * with the same Gson as the other requests.
	 */
	public void setupMeshRoot(PostMeshRootReq req, final OnResultListener<RespBase> listener) {
		String url = Config.getInstance().getServiceUrl() + "/ap/mesh";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	public void setBeamMode(PutBeamReq req, final OnResultListener<RespBase> listener) {
		// Sends the PutBeamReq body as a POST to /net/beam.
		String url = Config.getInstance().getServiceUrl() + "/net/beam";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}
	// POST
	public void postLoc(PutLocReq req, final OnResultListener<RespBase> listener) {
		// Sends the PutLocReq body as a POST to /loc.
		String url = Config.getInstance().getServiceUrl() + "/loc";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void logIn(PostUserRegLoginReq req, final OnResultListener<PostUserRegLoginResp> listener) {
		// Posts to /user/login and parses a PostUserRegLoginResp, so error replies are also read
		// as that type.
		String url = Config.getInstance().getServiceUrl() + "/user/login";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();

		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					PostUserRegLoginResp result = mGson.fromJson(response, PostUserRegLoginResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void softReset(SoftResetReq req, final OnResultListener<RespBase> listener) {
		// Uses /ap/softreset, a separate path from /ap/reset used by reset, though both send a
		// POST and parse RespBase.
		String url = Config.getInstance().getServiceUrl() + "/ap/softreset";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void reset(ResetReq req, final OnResultListener<RespBase> listener) {
		// Posts the ResetReq body to /ap/reset.
		String url = Config.getInstance().getServiceUrl() + "/ap/reset";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// GET
	public void getTopology(String redmac, final OnResultListener<MeshQualityResp> listener) {
		String url = Config.getInstance().getServiceUrl() + "/mesh/topology";
		// Puts redmac into the query as managerid with no encoding. Example: "aa:bb" yields
		// ".../mesh/topology?managerid=aa:bb", and a null redmac yields "managerid=null".
		url += "?" + "managerid=" + redmac;
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.get(url, headers, new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				// Logs the raw body before parsing so it is recorded even if parsing fails.
				Timber.i("getTopology: " + response);
				try {
					MeshQualityResp result = mGson.fromJson(response, MeshQualityResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// POST
	public void postAlias(AliasReq req, final OnResultListener<RespBase> listener) {
		String url = Config.getInstance().getServiceUrl() + "/ap/alias";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.post(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// GET
	public void getSettings(String redmac, final OnResultListener<GetSettingsResp> listener) {
		String url = Config.getInstance().getServiceUrl() + "/settings";
		url += "/" + redmac;
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.get(url, headers, new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				// Logs the raw settings reply before it is parsed into GetSettingsResp.
				Timber.i("getSettings: " + response);
				try {
					GetSettingsResp result = mGson.fromJson(response, GetSettingsResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// PUT
	public void updateSettings(PutRouterSettings req, final OnResultListener<RespBase> listener) {
		// Sends a PUT to /settings without the redmac segment that getSettings appends, so the
		// body alone carries what the request needs.
		String url = Config.getInstance().getServiceUrl() + "/settings";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// GET
	public void getParentalControl(String redmac, final OnResultListener<GetParentalResp> listener) {
		// Sends a GET to the fixed /parental path with no query and no body.
		String url = Config.getInstance().getServiceUrl() + "/parental";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.get(url, headers, new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				// Logs the raw reply before it is parsed into GetParentalResp.
				Timber.i("getParentalControl: " + response);
				try {
					GetParentalResp result = mGson.fromJson(response, GetParentalResp.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// PUT
	public void updateParentalControl(PutParentalControl req, final OnResultListener<RespBase> listener) {
		// Shares the /parental path with getParentalControl, but sends a PUT with the serialized
		// PutParentalControl.
		String url = Config.getInstance().getServiceUrl() + "/parental";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}

	// PUT
	public void updateDC(PutUserDC req, final OnResultListener<RespBase> listener) {
		// Sends a PUT to /user/dc with the serialized PutUserDC; the reply is parsed as RespBase
		// like the other update calls.
		String url = Config.getInstance().getServiceUrl() + "/user/dc";
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		mRestService.put(url, headers, mGson.toJson(req), new RestServiceListener() {
			@Override
			public void onRequestResult(int code, String response) {
				try {
					RespBase result = mGson.fromJson(response, RespBase.class);
					if (code == HttpURLConnection.HTTP_OK) {
						listener.onSuccess(code, result);
					} else {
						listener.onError(code, result);
					}
				} catch (Exception ex) {
					Timber.e(LogManager.getStackString(ex));
					listener.onError(-3, null);
				}
			}
		});
	}
}
