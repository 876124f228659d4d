/*
 * Enumerates sixteen server types, from BASE_URL at ordinal zero to ROUTING at fifteen.
 */
package com.jalteren.sdk.transport;

public enum ServerType {
	BASE_URL,
	REGISTER,
	AUTHENTICATE,
	MOBILE,
	TTS,
	ANALYTICS,
	CAMERAS,
	COMPOSITE_TILES,
	DUST,
	FUEL,
	INCIDENTS,
	PARKING,
	SETTINGS,
	TRAFFIC_STATE,
	TRAVEL_DATA,
	ROUTING
}
