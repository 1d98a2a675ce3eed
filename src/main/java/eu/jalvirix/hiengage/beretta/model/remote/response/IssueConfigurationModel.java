/*
 * Gson model of the issue configuration response. The JSON key issue_types fills the list, which
 * stays null when the key is absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The issue types a field error report can choose from.
 */
public class IssueConfigurationModel extends GenericCachedResponseModel {

    @SerializedName("issue_types")
    List<IssueType> issueTypes;

    public List<IssueType> getIssueTypes() {
        return issueTypes;
    }

    /**
     * One issue type a report can pick, an id paired with the name shown to the user.
     */
    public static class IssueType {
        Long id;
        String name;

        public IssueType(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * The spinner shows this text.
         */
        @Override
        public String toString() {
            // A null name reaches the spinner as null.
            return name;
        }
    }
}
