/*
 * Models a list of shooters as a GenericCachedResponseModel subclass. Response holds the shooters
 * list, and each TrainedShooter exposes contact details, chat and permission flags, and an
 * unread-message counter that callers may update after loading. Getters return fields as stored,
 * so absent values are null, and getPrivacyStatus reads the isPermissionEnabled flag.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;

public class TrainedListResponseModel extends GenericCachedResponseModel{
    Response response;

    public TrainedListResponseModel(){

    }

    public Response getResponse(){
        return response;
    }


    public static class TrainedShooter{
        Long id;

        String email,name,surname,nation,address,phoneNumber,mobilePhoneNumber;

        Boolean isChatEnabled,isPermissionEnabled;

        String userName, userImage;

        /**
         * Starts at 0 only when a constructor runs; an instance created without running one keeps
         * it null until it is set.
         */
        Integer unreadMessages = 0;

        /**
         * Sets only the email and leaves every other field null; unreadMessages still starts at 0.
         */
        public TrainedShooter(String email) {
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

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getAddress() {
            return address;
        }

        public String getNation() {
            return nation;
        }

        public Boolean isChatEnabled() {
            return isChatEnabled;
        }

        public Integer getUnreadMessages(){
            return this.unreadMessages;
        }

        /**
         * Stores the value as given, including null, with no synchronization.
         */
        public void setUnreadMessages(Integer unreadCount){
            this.unreadMessages = unreadCount;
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

    public static class Response {
        List<TrainedShooter> shooters;

        public List<TrainedShooter> getShooters(){
            return shooters;
        }


    }


}
