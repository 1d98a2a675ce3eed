/*
 * Gson model of privacy settings: the account's own choices and a list of zones, each with its own
 * marketing name setting and policy link. The field names equal the JSON keys shown above, so
 * renaming a field breaks parsing.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;

//"account": {
//        "privacy_settings": {
//        "privacy_show_name": true,
//        "privacy_profiling": false,
//        "privacy_marketing": false
//        }
//        },
//        "zones": {
//        "zone_list": [
//        {
//        "id": 1,
//        "zone_name": "Benelux",
//        "privacy_settings": {
//        "privacy_marketing_show_name": true
//        },
//        "privacy_policy": {
//        "url": "..."
//        }
//        },


// sub account response json examples

//        "privacy_settings": {
//        "privacy_marketing_show_name": true
//        },
//        "privacy_policy": {
//        "url": "..."
//        }

//        "privacy_settings": {
//        "privacy_marketing_show_name": false
//        },
//        "privacy_policy": {
//        "url": ""
//        }

public class PrivacySettingsResponseModel extends GenericCachedResponseModel {

	public class Response {
		public PrivacySettingsAccountResponse account;
		public PrivacySettingsZonesResponse zones;
	}

	public class PrivacySettingsAccountResponse {
		public AccountPrivacySettingsResponse privacy_settings;

	}

	/**
	 * These boxed Booleans are null, not false, when a key is missing.
	 */
	public class AccountPrivacySettingsResponse {
		public Boolean privacy_show_name;
		public Boolean privacy_profiling;
		public Boolean privacy_marketing;

	}

	public class PrivacySettingsZonesResponse {
		/**
		 * One element of zone_list, holding the zone's id and name, its privacy setting and its
		 * policy URL.
		 */
		public class PrivacySettingsZonesResponse2 {
			public Integer id;
			public String zone_name;
			public TavPrivacySettingsResponse privacy_settings;
			public PrivacyTav privacy_policy;
		}

		public List < PrivacySettingsZonesResponse2 > zone_list;

	}

	public class TavPrivacySettingsResponse {
		public Boolean privacy_marketing_show_name;
	}

	/**
	 * Holds only a url string, which the sample shows may be empty.
	 */
	public class PrivacyTav {
		public String url;

	}


	/**
	 * Read through getResponse; it is null if the reply had no response key.
	 */
	Response response;

	public Response getResponse() {
		return response;
	}
}
