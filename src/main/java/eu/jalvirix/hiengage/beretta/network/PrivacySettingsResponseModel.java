/*
 * Models a privacy settings reply with account-wide privacy flags and a list of zones, each
 * carrying an id, name, policy URL and its own show-name flag. Nested types are inner classes with
 * public fields and no getters.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;

public class PrivacySettingsResponseModel extends GenericResponseModel {

    Response response;
    public Boolean cached = false;

    @Override
    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public class Response {
        public PrivacySettingsZonesResponse zones;
        public PrivacySettingsAccountResponse account;
    }

    public class PrivacySettingsAccountResponse {
        public AccountPrivacySettingsResponse privacy_settings;
    }

    public class AccountPrivacySettingsResponse {
        public Boolean privacy_marketing;
        public Boolean privacy_profiling;
        public Boolean privacy_show_name;
    }

    public class PrivacySettingsZonesResponse {
        public List<PrivacySettingsZonesResponse2> zone_list;

        /**
         * This class is nested inside another inner class, so each instance needs an enclosing
         * zones object.
         */
        public class PrivacySettingsZonesResponse2 {
            public String zone_name;
            public Integer id;
            public PrivacyTav privacy_policy;
            public TavPrivacySettingsResponse privacy_settings;
        }
    }

    public class PrivacyTav {
        public String url;
    }

    public class TavPrivacySettingsResponse {
        public Boolean privacy_marketing_show_name;
    }
}
