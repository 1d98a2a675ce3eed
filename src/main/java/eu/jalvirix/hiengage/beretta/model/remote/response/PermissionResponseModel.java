/*
 * Gson model of the user's profile info, permission flags and settings; the field names match the
 * snake_case JSON keys directly.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class PermissionResponseModel extends GenericCachedResponseModel {
	InfoType info;
	PermissionType permissions;
	Settings settings;


	public Settings getSettings() {
		return settings;
	}

	public InfoType getInfo() {
		return info;
	}

	public PermissionType getPermissions() {
		return permissions;
	}

	static public class Settings {
		Boolean send_email_report;

		public Boolean getSend_email_report() {
			return send_email_report;
		}
	}

	static public class InfoType {
		String display_name;
		String shot_count;
		String profile_image;

		public String getProfile_image() {
			// A missing image reads as an empty string, while the other getters here return null
			// for missing keys.
			return profile_image != null ? profile_image : "";
		}

		public String getDisplay_name() {
			return display_name;
		}

		public String getShot_count() {
			return shot_count;
		}
	}

	static public class PermissionType {
		Boolean trainer;

		public Boolean getTrainer() {
			return trainer;
		}
	}
}
