/*
 * Checks an SDK configuration by requiring each of its twelve sub-configurations to be non-null
 * and to accept refresh-interval bounds of 15 to 1800 seconds. isConfigValid fetches every
 * sub-configuration and hands each to isIndividualConfigValid, stopping at the first that fails; a
 * null configuration yields false. Bounds are rescaled to milliseconds when a sub-configuration
 * reports that unit, so each one checks its intervals against bounds in its own unit.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.SDKConfig;

/**
 * Default implementation of an SDK configuration verifier
 *
 */
class DefaultSDKConfigVerifier implements ISDKConfigVerifier
{
	static final int MINIMUM_REFRESH_INTERVAL_IN_SECONDS = 15;
	static final int MAXIMUM_REFRESH_INTERVAL_IN_SECONDS = 1800;
	/**
	 * Scales the second-based bounds for millisecond configurations, so 15 becomes 15000 and 1800
	 * becomes 1800000.
	 */
	static final int MS_PER_SECOND = 1000;

	@Override
	public boolean isConfigValid (final SDKConfig configuration)
	{
		boolean isConfigValid = false;
		
		if (configuration != null)
		{
			SDKConfig.CamerasConfig camerasConfig = configuration.getCamerasConfig();
			SDKConfig.NetworkingConfig networkingConfig = configuration.getNetworkingConfig();
			SDKConfig.PHSConfig phsConfig = configuration.getPhsConfig();
			SDKConfig.SmartAlertsConfig smartAlertsConfig = configuration.getSmartAlertsConfig();
			SDKConfig.GasStationsConfig gasStationsConfig = configuration.getGasStationsConfig();
			SDKConfig.ParkingConfig parkingConfig = configuration.getParkingConfig();
			SDKConfig.TrafficTilesConfig trafficTilesConfig = configuration.getTrafficTilesConfig();
			SDKConfig.TrafficQualityConfig trafficQualityConfig = configuration.getTrafficQualityConfig();
			SDKConfig.RoutesConfig routesConfig = configuration.getRoutesConfig();
			SDKConfig.IncidentsConfig incidentsConfig = configuration.getIncidentsConfig();
			SDKConfig.LocationSourceConfig locationSourceConfig = configuration.getLocationSourceConfig();
			SDKConfig.LocationsManagerConfig locationsManagerConfig = configuration.getLocationsManagerConfig();
			
			// The && chain short-circuits, so sub-configurations after the first invalid one are
			// never queried.
			if (isIndividualConfigValid(camerasConfig) && 
					isIndividualConfigValid(networkingConfig) && 
					isIndividualConfigValid(phsConfig) && 
					isIndividualConfigValid(smartAlertsConfig) && 
					isIndividualConfigValid(gasStationsConfig) && 
					isIndividualConfigValid(parkingConfig) &&
					isIndividualConfigValid(trafficTilesConfig) &&
					isIndividualConfigValid(trafficQualityConfig) &&
					isIndividualConfigValid(routesConfig) &&
					isIndividualConfigValid(incidentsConfig) &&
					isIndividualConfigValid(locationSourceConfig) &&
					isIndividualConfigValid(locationsManagerConfig))
			{
				isConfigValid = true;
			}
		}

		return isConfigValid;
	}

	@Override
	public boolean isIndividualConfigValid (SDKConfig.ISDKConfig configuration)
	{
		boolean isConfigValid = false;
		if (configuration != null)
		{
			int minInterval;
			int maxInterval;
			
			minInterval = MINIMUM_REFRESH_INTERVAL_IN_SECONDS;
			maxInterval = MAXIMUM_REFRESH_INTERVAL_IN_SECONDS;
			
			// Any unit other than milliseconds keeps the bounds in seconds; no other unit is
			// converted.
			if (configuration.getRefreshIntervalTimeUnits() == SDKConfig.ISDKConfig.TimeUnits.TIME_UNITS_MILLI_SECONDS)
			{
				minInterval *= MS_PER_SECOND;
				maxInterval *= MS_PER_SECOND;
			}
			
			// The sub-configuration itself decides how its intervals are compared with these
			// bounds; the result here is only copied into the return value.
			if (configuration.areRefreshIntervalsValid(minInterval, maxInterval))
			{
				isConfigValid = true;
			}
		}
		
		return isConfigValid;
	}
}
