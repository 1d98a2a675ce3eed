/*
 * Models a list of trainers as a GenericCachedResponseModel subclass. Response holds the trainers
 * list, and each Trainer carries identity, contact, chat and permission data plus an
 * unread-message counter. Only the counter has synchronized access, so one thread can update it
 * while another reads it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;

public class TrainerListResponseModel extends GenericCachedResponseModel {
    Response response;

    public TrainerListResponseModel() {

    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        List<Trainer> trainers;

        public List<Trainer> getTrainers() {
            return trainers;
        }


    }

    public static class Trainer {
        Long id;

        Boolean isPermissionEnabled, isChatEnabled;

        String email, mobilePhoneNumber;

        String surname, name, userName, userImage;

        /**
         * Defaults to 0 for instances built through the constructor, which sets only the email and
         * leaves the other fields null.
         */
        Integer unreadMessages = 0;

        public Trainer(String email) {
            this.email = email;
        }

        public Long getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getMobilePhoneNumber() {
            return mobilePhoneNumber;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public Boolean isChatEnabled() {
            return isChatEnabled;
        }

        public synchronized Integer getUnreadMessages() {
            return this.unreadMessages;
        }

        /**
         * Null becomes 0, so after setUnreadMessages(null) a call to getUnreadMessages() gives 0
         * rather than null.
         */
        public synchronized void setUnreadMessages(Integer unreadCount) {
            this.unreadMessages = (unreadCount!=null) ? unreadCount : 0;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImage() {
            return userImage;
        }

        public Boolean getPrivacyStatus() {
            return isPermissionEnabled;
        }
    }
}
