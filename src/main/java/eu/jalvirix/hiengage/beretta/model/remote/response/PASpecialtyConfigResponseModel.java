/*
 * Gson model of a specialty's configuration: default values for heights, directions and degrees,
 * hit statistics per configuration, and per-mode pull configurations. Most getters hand back
 * fields as parsed. getSpecialty and the two mode maps instead substitute fresh empty objects when
 * the field is absent. The height and direction-and-degree lists are sorted in place on their
 * first read, with direction-and-degree order set by DirectionAndDegreeConfiguration.compareTo.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PASpecialtyConfigResponseModel extends GenericCachedResponseModel {
	Response response;

	public Response getResponse() {
		return response;
	}

	public class Response {
		SpecialtyResponseModel specialty;

		public SpecialtyResponseModel getSpecialty() {
			// A missing specialty yields a new empty model on every call, so callers can chain
			// getters. That model's own getters then return null or empty maps.
			if(specialty != null) {
				return specialty;
			} else {
				return new SpecialtyResponseModel();
			}
		}
	}

	/**
	 * Holds one pull's type together with its configuration and result summary strings, as sent by
	 * the server.
	 */
	public class PullConfiguration {
		String pullType;
		String configuration;
		String resultSummary;

		public String getPullType() {
			return pullType;
		}

		public String getConfiguration() {
			return configuration;
		}

		public String getResultSummary() {
			return resultSummary;
		}
	}

	public class ConfigMode {
		/**
		 * Keyed by string, unlike the Integer-keyed pull maps in GetSpecialtyModesResponseModel.
		 */
		Map < String, PullConfiguration > configurations;

		public Map < String, PullConfiguration > getConfigurations() {
			return configurations;
		}
	}

	public class SpecialtyResponseModel {
		ConfigurationDefaultValues configurationDefaultValues;
		Stats stats;
		Map < String, ConfigMode > modeDefaultValues;
		Map < String, ConfigMode > modeFinalsDefaultValues;

		public ConfigurationDefaultValues getConfigurationDefaultValues() {
			return configurationDefaultValues;
		}

		public Stats getStats() {
			return stats;
		}

		public Map < String, ConfigMode > getModeDefaultValues() {
			// An absent map gives a new LinkedHashMap on each call, so entries put into it are not
			// kept by this object.
			if(modeDefaultValues != null) {
				return modeDefaultValues;
			} else {
				return new LinkedHashMap <>();
			}
		}


		public Map < String, ConfigMode > getModeFinalsDefaultValues() {
			// Same fallback as getModeDefaultValues.
			if(modeFinalsDefaultValues != null) {
				return modeFinalsDefaultValues;
			} else {
				return new LinkedHashMap <>();
			}
		}
	}

	public class ConfigurationDefaultValues {
		/**
		 * The flags start false and are set after the first sort, so each list is sorted once and
		 * later reads return it unchanged.
		 */
		boolean sortedHeights = false;
		boolean sortedDirectionAndDegrees = false;
		List < Double > heights;
		List < String > directions;
		List < Integer > degrees;
		List < DirectionAndDegreeConfiguration > directionAndDegrees;

		public List < Double > getHeights() {
			if(!sortedHeights) {
				// Sorts the parsed list in place in ascending order, so [3.0, 1.5, 2.0] becomes
				// [1.5, 2.0, 3.0]; any caller already holding the list sees the new order.
				Collections.sort(heights);
				sortedHeights = true;
			}
			return heights;
		}

		public List < String > getDirections() {
			return directions;
		}

		public List < Integer > getDegrees() {
			return degrees;
		}

		public List < DirectionAndDegreeConfiguration > getDirectionAndDegrees() {
			if(!sortedDirectionAndDegrees) {
				// Uses DirectionAndDegreeConfiguration.compareTo: right, then center, then left,
				// with larger degrees first within one direction.
				Collections.sort(directionAndDegrees);
				sortedDirectionAndDegrees = true;
			}
			return directionAndDegrees;
		}
	}

	public class Stats {
		int totalHits;
		int totalShots;
		/**
		 * Per-configuration breakdown; the two lists below give hit counts grouped by direction
		 * and degree, and by height.
		 */
		List < StatsByConfiguration > statsByConfiguration;
		List < DirectionAndDegreeConfiguration > directionAndDegreeConfigurations;
		List < HeightConfiguration > heightConfigurations;

		public List < StatsByConfiguration > getStatsByConfiguration() {
			return statsByConfiguration;
		}

		public List < DirectionAndDegreeConfiguration > getDirectionAndDegreeConfigurations() {
			return directionAndDegreeConfigurations;
		}

		public List < HeightConfiguration > getHeightConfigurations() {
			return heightConfigurations;
		}

		public int getTotalHits() {
			return totalHits;
		}

		public int getTotalShots() {
			return totalShots;
		}
	}

	/**
	 * Pairs one combination of height, direction and degree with its hit statistics.
	 */
	public class StatsByConfiguration {
		ConfigurationInfo configurationInfo;
		StatsConfigurationStats stats;

		public ConfigurationInfo getConfigurationInfo() {
			return configurationInfo;
		}

		public StatsConfigurationStats getStats() {
			return stats;
		}
	}

	public class ConfigurationInfo {
		double height;
		String direction;
		int degrees;

		public double getHeight() {
			return height;
		}

		public String getDirection() {
			return direction;
		}

		public int getDegrees() {
			return degrees;
		}
	}

	public class StatsConfigurationStats {
		int hitPercentage;
		int targetsHit;
		int firstTryHit;
		int secondTryHit;
		int missed;
		double firstTryAvg;
		double secondTryAvg;
		double firstTryAvgForFirstTry;
		double firstTryAvgForSecondTry;
		double secondTryAvgForSecondTry;
		double firstTryAvgForMissed;
		double secondTryAvgForMissed;

		/**
		 * Copy constructor that copies all twelve fields. Every field is primitive, so the new
		 * instance shares no state with the source.
		 */
		public StatsConfigurationStats(StatsConfigurationStats statsConfigurationStats) {
			this.hitPercentage = statsConfigurationStats.hitPercentage;
			this.targetsHit = statsConfigurationStats.targetsHit;
			this.firstTryHit = statsConfigurationStats.firstTryHit;
			this.secondTryHit = statsConfigurationStats.secondTryHit;
			this.missed = statsConfigurationStats.missed;
			this.firstTryAvg = statsConfigurationStats.firstTryAvg;
			this.secondTryAvg = statsConfigurationStats.secondTryAvg;
			this.firstTryAvgForFirstTry = statsConfigurationStats.firstTryAvgForFirstTry;
			this.firstTryAvgForSecondTry = statsConfigurationStats.firstTryAvgForSecondTry;
			this.secondTryAvgForSecondTry = statsConfigurationStats.secondTryAvgForSecondTry;
			this.firstTryAvgForMissed = statsConfigurationStats.firstTryAvgForMissed;
			this.secondTryAvgForMissed = statsConfigurationStats.secondTryAvgForMissed;
		}

		public int getHitPercentage() {
			return hitPercentage;
		}

		public int getTargetsHit() {
			return targetsHit;
		}

		public int getFirstTryHit() {
			return firstTryHit;
		}

		public int getSecondTryHit() {
			return secondTryHit;
		}

		public int getMissed() {
			return missed;
		}

		public double getFirstTryAvg() {
			return firstTryAvg;
		}

		public double getSecondTryAvg() {
			return secondTryAvg;
		}

		public double getFirstTryAvgForFirstTry() {
			return firstTryAvgForFirstTry;
		}

		public double getFirstTryAvgForSecondTry() {
			return firstTryAvgForSecondTry;
		}

		public double getSecondTryAvgForSecondTry() {
			return secondTryAvgForSecondTry;
		}

		public double getFirstTryAvgForMissed() {
			return firstTryAvgForMissed;
		}

		public double getSecondTryAvgForMissed() {
			return secondTryAvgForMissed;
		}

	}

	public class DirectionAndDegreeConfiguration implements Comparable < DirectionAndDegreeConfiguration > {
		String direction;
		int degrees;
		int targetsHit;
		int targetsTotal;

		public String getDirection() {
			return direction;
		}

		public int getDegrees() {
			return degrees;
		}

		public int getTargetsHit() {
			return targetsHit;
		}

		public int getTargetsTotal() {
			return targetsTotal;
		}

		@Override
		public int compareTo(DirectionAndDegreeConfiguration dac) {
			// For different directions, right sorts before center or left, and center sorts before
			// left. Every other pair returns 1, so left against right gives 1.
			if(direction.equals(dac.direction) == false) {
				if(direction.equals("right")) {
					if(dac.direction.equals("center") || dac.direction.equals("left")) {
						return -1;
					} else {
						return 1;
					}
				} else {
					if(direction.equals("center") && dac.direction.equals("left")) {
						return -1;
					} else {
						return 1;
					}
				}
			} else {
				// For the same direction, the negated difference puts larger degrees first: 30
				// against 10 gives -(30 - 10) = -20.
				return -(degrees - dac.degrees);
			}
		}
	}

	/**
	 * Hit count and total for one height value.
	 */
	public class HeightConfiguration {
		double height;
		int targetsHit;
		int targetsTotal;

		public double getHeight() {
			return height;
		}

		public int getTargetsHit() {
			return targetsHit;
		}

		public int getTargetsTotal() {
			return targetsTotal;
		}
	}
}
