/*
 * Holds the Gson target types for replies from the local device API, each built once as a static
 * constant. Every reply is wrapped in LocalMsgResp, with the result class as its type parameter.
 * The last three nest a TRPCResp around a TRPCRespStatus whose second parameter is Void. The
 * anonymous TypeToken subclasses keep the full generic type at runtime, which a plain class
 * literal loses through erasure. Without them, Gson would fill the nested results with generic
 * maps instead of the named response classes.
 */
package com.velvatec.libportal.service.local;

import com.google.gson.reflect.TypeToken;
import com.velvatec.libportal.service.local.response.AgentNetworkModeGetResp;
import com.velvatec.libportal.service.local.response.AgentPropsGetResp;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetResp;
import com.velvatec.libportal.service.local.response.AgentWLanConfigGetResp;
import com.velvatec.libportal.service.local.response.AgentWanConfigGetResp;
import com.velvatec.libportal.service.local.response.LightControlGetResp;
import com.velvatec.libportal.service.local.response.MacFilterGetResp;
import com.velvatec.libportal.service.local.response.ManagerPropsGetResp;
import com.velvatec.libportal.service.local.response.ManagerRwuniqueGetResp;
import com.velvatec.libportal.service.local.response.ManagerStatusResp;
import com.velvatec.libportal.service.local.response.ManagerWANStatusGetResp;
import com.velvatec.libportal.service.local.response.SpeedTestGetResp;
import com.velvatec.libportal.service.local.response.TRPCResp;
import com.velvatec.libportal.service.local.response.TRPCRespStatus;
import com.velvatec.libportal.service.local.response.WebUIGetResp;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

import java.lang.reflect.Type;

public class Methods {

	/**
	 * Reply type whose result is LocalMsgResultBase itself, with no call-specific result subclass.
	 */
	public static final Type BASE_SET_RESP_TYPE = new TypeToken<LocalMsgResp<LocalMsgResultBase>>() {
	}.getType();
	public static final Type WEBUI_GET_RESP_TYPE = new TypeToken<LocalMsgResp<WebUIGetResp>>() {
	}.getType();
	public static final Type MANAGER_STATUS_RESP_TYPE = new TypeToken<LocalMsgResp<ManagerStatusResp>>() {
	}.getType();
	public static final Type MANAGER_RWUNIQUE_GET_RESP_TYPE = new TypeToken<LocalMsgResp<ManagerRwuniqueGetResp>>() {
	}.getType();
	public static final Type MANAGER_WANSTATUS_GET_RESP_TYPE = new TypeToken<LocalMsgResp<ManagerWANStatusGetResp>>() {
	}.getType();
	public static final Type MANAGER_PROPS_GET_RESP_TYPE = new TypeToken<LocalMsgResp<ManagerPropsGetResp>>() {
	}.getType();
	public static final Type AGENT_PROPS_GET_RESP_TYPE = new TypeToken<LocalMsgResp<AgentPropsGetResp>>() {
	}.getType();
	public static final Type AGENT_NETWORK_MODE_GET_RESP_TYPE = new TypeToken<LocalMsgResp<AgentNetworkModeGetResp>>() {
	}.getType();
	public static final Type AGENT_WAN_CONFIG_GET_RESP_TYPE = new TypeToken<LocalMsgResp<AgentWanConfigGetResp>>() {
	}.getType();
	public static final Type AGENT_WLAN_CONFIG_GET_RESP_TYPE = new TypeToken<LocalMsgResp<AgentWLanConfigGetResp>>() {
	}.getType();
	public static final Type AGENT_SYSTEM_CONFIG_GET_RESP_TYPE = new TypeToken<LocalMsgResp<AgentSystemConfigGetResp>>() {
	}.getType();
	/**
	 * The Void slot means that nothing is read into the status's second type parameter for this
	 * reply.
	 */
	public static final Type MAC_FILTER_CONFIG_GET_RESP_TYPE = new TypeToken<LocalMsgResp<TRPCResp<TRPCRespStatus<MacFilterGetResp, Void>>>>() {
	}.getType();
	public static final Type LIGHT_CONTROL_CONFIG_GET_RESP_TYPE = new TypeToken<LocalMsgResp<TRPCResp<TRPCRespStatus<LightControlGetResp, Void>>>>() {
	}.getType();
	public static final Type SPEED_TEST_RESULT_GET_RESP_TYPE = new TypeToken<LocalMsgResp<TRPCResp<TRPCRespStatus<SpeedTestGetResp, Void>>>>() {
	}.getType();
}
