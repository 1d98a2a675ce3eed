/*
 * Models a list of named groups under the cached-response base, each holding a set of Long field
 * ids. The constructor starts with an empty list, and getEmpty returns that state unchanged.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.sdlite;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImportableSeriesFieldsResponseModel extends GenericCachedResponseModel {

	public class Response {

		public class TavResponseModel {
			public Set<Long> fields;
			public String tav_name;

			@Override
			public String toString() {
				// Returns the name alone, so any string conversion of an entry shows just
				// tav_name, and prints null when the name is missing.
				return tav_name;
			}
		}

		public List<TavResponseModel> tavs;
	}

	Response response;

	public ImportableSeriesFieldsResponseModel() {
		this.response = new Response();
		this.response.tavs = new ArrayList<>();
	}

	public Response getResponse() {
		return response;
	}

	public static ImportableSeriesFieldsResponseModel getEmpty() {
		return new ImportableSeriesFieldsResponseModel();
	}
}
