/*
 * Gson model for sessions that can be imported, grouped by day, together with a total count across
 * all days.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieShot;

import java.util.Date;
import java.util.List;

public class ImportableSessionsResponseModel extends GenericCachedResponseModel {
	public static class Day {
		public String date;
		public List < Session > sessions;
	}

	public static class Session {
		public String zone;
		public Integer field;
		public Integer gestGareProgressiveId;
		public Integer shooterIndex;
		public Integer specialtyModeId;
		public String specialty;
		public String competition;
		public Integer result;
		public Date time;
		public List < ShootingSerieShot > shots;
		/**
		 * Boxed Boolean, so it reads as null rather than false when the server omits it.
		 */
		public Boolean imported;
	}

	public long totalSessionsCount;
	public List < Day > days;

}
