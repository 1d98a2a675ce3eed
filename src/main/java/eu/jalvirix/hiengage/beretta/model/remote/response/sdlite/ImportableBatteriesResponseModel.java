/*
 * Models a list of heats under the cached-response base, where each heat holds its series and each
 * series maps string keys to pull records. The constructor seeds an empty heat list, so a fresh
 * instance, which is exactly what getEmpty returns, reads as zero heats instead of null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.sdlite;

import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportableBatteriesResponseModel extends GenericCachedResponseModel {

	public class Response {

		public class ImportSeriesBatteriesResponseModel {

			public class ImportSeriesResponseModel {

				public Long shootingSerieId;
				public Integer shooterNumber;
				public boolean isAlreadyImported;
				public String createdAt;

				public Map<String, PullResponseModel> pulls;
			}

			public List<ImportSeriesResponseModel> shootingSeries;
			public String shootingTavName;
			public Long shootingHeatId;

			public String createdAt;
		}

		public List<ImportSeriesBatteriesResponseModel> shootingHeats;
	}

	Response response;

	/**
	 * Starting from an empty list lets callers iterate shootingHeats without a null check, unless
	 * deserialization later overwrites the field.
	 */
	public ImportableBatteriesResponseModel() {
		this.response = new Response();
		this.response.shootingHeats = new ArrayList<>();
	}

	public Response getResponse() {
		return response;
	}

	public static ImportableBatteriesResponseModel getEmpty() {
		return new ImportableBatteriesResponseModel();
	}
}
