/*
 * Process-wide singleton cache for data fetched from the backend and for session values. The
 * fetched data covers the series configuration, the equipment configurations and equipment lists
 * keyed by equipment type name, and lenses keyed by glass id. It also holds issue types, mode
 * lookup tables, level, achievements, points and categories. Most configuration accessors lock on
 * one static monitor. The mode tables, the zone flag read and the session fields (tokens, user id,
 * email, chat client, friendly name) are accessed without that lock. The mode-code and
 * per-specialty tables are filled only when generateModesStructures runs after setModesForModeId.
 */
package eu.jalvirix.hiengage.beretta.utils;

import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.StatusListener;

import eu.jalvirix.hiengage.beretta.model.data.Achievement;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Lens;
import eu.jalvirix.hiengage.beretta.model.data.Level;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel.ConfInfo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel.EquipmentConfiguration;
import eu.jalvirix.hiengage.beretta.model.remote.response.IssueConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class used for storing fetched data from Serie Configuration endpoint in
 * according class members
 */
@SuppressWarnings("unused")
public class RuntimeStorageManager {

    /**
     * A single static monitor guards both singleton creation and the synchronized accessors, so
     * all of them run one at a time.
     */
    private static final Object _sync = new Object();

    private static RuntimeStorageManager sInstance;

    private SerieConfigurationModel.Configuration serieConfiguration;

    /**
     * Keyed by EquipmentType name, so two types with the same name share an entry.
     */
    private LinkedHashMap<String, EquipmentConfiguration> configurations = new LinkedHashMap<>();
    private LinkedHashMap<String, LinkedList<ShootingEquipment>> equipments = new LinkedHashMap<>();

    /**
     * Lens lists are keyed by glass id; the insertion order of the LinkedHashMap follows the
     * latest add for each key.
     */
    private LinkedHashMap<Long, List<Lens>> lens = new LinkedHashMap<>();

    private LinkedList<IssueConfigurationModel.IssueType> issueTypes = new LinkedList<>();

    /**
     * Maps a mode code to its mode id; it is built by generateModesStructures and is empty until
     * then.
     */
    private Map<String, Integer> modesIdFromCode = new LinkedHashMap<>();
    private Map<SpecialtyType, List<Integer>> modesForSpecialty = new LinkedHashMap<>();
    private Map<Integer, SpecialtyModeDescriptionModel> modesForModeId = new LinkedHashMap<>();

    private Level level;
    private List<Achievement> achievements;
    private Long points;

    private List<String> categories;

    private String messagingToken;
    private String userID;
    private String userEmail;
    private String notificationToken;
    private ConversationsClient chatClient;
    private String friendlyName;

    private boolean newZoneDataAvailable = false;

    /**
     * Creation and return both happen under the lock, so concurrent first calls still get one
     * shared instance.
     */
    public static RuntimeStorageManager getInstance() {
        synchronized (_sync) {
            if (sInstance == null) {
                sInstance = new RuntimeStorageManager();
            }
            return sInstance;
        }
    }

    /**
     * Reads the flag without the lock that the setter uses.
     */
    public boolean isNewZoneDataAvailable() {
        return newZoneDataAvailable;
    }

    public void setNewZoneDataAvailable(boolean newZoneDataAvailable) {
        synchronized (_sync) {
            this.newZoneDataAvailable = newZoneDataAvailable;
        }
    }

    /**
     * Setter method for
     * {@link RuntimeStorageManager#serieConfiguration} member
     *
     * @param configuration Serie Configuration instance which has been received
     *                      after API call has been succeeded
     */
    public void setSerieConfiguration(SerieConfigurationModel.Configuration configuration) {
        synchronized (_sync) {
            serieConfiguration = configuration;
        }
    }

    /**
     * Setter method for
     * {@link RuntimeStorageManager#issueTypes} member
     * @param types LinkedList with {@link IssueConfigurationModel.IssueType}
     *               which fetched from endpoint
     */
    public void setIssueConfiguration(LinkedList<IssueConfigurationModel.IssueType> types) {
        synchronized (_sync) {
            issueTypes = types;
        }
    }

    /**
     * When a configuration with zones is already held, only its zone list is replaced, in place,
     * so code holding that list sees the new zones and all other fields keep their old values.
     * Otherwise the new configuration is stored whole.
     */
    public void updateSerieConfiguration(SerieConfigurationModel.Configuration configuration) {
        synchronized (_sync) {
            if (serieConfiguration == null || serieConfiguration.getZones() == null) {
                serieConfiguration = configuration;
            } else {
                // Clearing first and then adding keeps the same list object; if the incoming zones
                // are null, addAll throws after the clear, leaving the list empty.
                serieConfiguration.getZones().clear();

                serieConfiguration.getZones().addAll(configuration.getZones());

            }
        }
    }

    public SerieConfigurationModel.Configuration getSerieConfiguration() {
        synchronized (_sync) {
            return serieConfiguration;
        }
    }

    /**
     * Removing before put moves the key to the end of the LinkedHashMap order; a plain put on an
     * existing key would keep its first position.
     */
    public void addLens(Long key, List<Lens> lenses) {
        synchronized (_sync) {
            if (lens.containsKey(key))
                lens.remove(key);

            lens.put(key, lenses);
        }
    }

    /**
     * Returns null for an unknown id; a key stored with a null list also yields null.
     */
    public List<Lens> getLensByGlassId(Long id) {
        synchronized (_sync) {
            if (lens.containsKey(id))
                return lens.get(id);
            return null;
        }
    }

    /**
     * Getter method for
     * {@link RuntimeStorageManager#issueTypes}
     */
    public List<IssueConfigurationModel.IssueType> getIssueTypes() {
        synchronized (_sync) {
            return issueTypes;
        }
    }

    public void addEquipmentConfiguration(EquipmentType type, EquipmentConfiguration configuration) {
        synchronized (_sync) {
            if (configurations.containsKey(type.getName()))
                configurations.remove(type.getName());

            configurations.put(type.getName(), configuration);
        }
    }

    public void addEquipments(EquipmentType gun, LinkedList<ShootingEquipment> shootingEquipments) {
        synchronized (_sync) {
            if (equipments.containsKey(gun.getName()))
                equipments.remove(gun.getName());

            equipments.put(gun.getName(), shootingEquipments);
        }
    }

    /**
     * An unknown type returns a new empty list that is not stored, so adding to it does not change
     * the cache.
     */
    public LinkedList<ShootingEquipment> getEquipment(EquipmentType type) {
        synchronized (_sync) {
            if (equipments.containsKey(type.getName()))
                return equipments.get(type.getName());
            else
                return new LinkedList<>();
        }
    }

    /**
     * As with equipment, a missing entry yields a fresh EquipmentConfiguration that is not stored.
     */
    public EquipmentConfiguration getEquipmentConfiguration(EquipmentType type) {
        synchronized (_sync) {
            if (configurations.containsKey(type.getName()))
                return configurations.get(type.getName());
            else
                return new EquipmentConfiguration();
        }
    }

    /**
     * Compares names ignoring case and returns the id of the first match, or null when nothing
     * matches, including for an empty list.
     */
    public Long contains(List<ConfInfo> list, String name) {
        for (ConfInfo info : list) {
            if (info.getName().equalsIgnoreCase(name))
                return info.getId();
        }

        return null;
    }

    /**
     * A null id returns null at once; otherwise the position of the first entry whose id equals it
     * is returned.
     */
    public Integer getEquipmentConfigurationIndexById(List<ConfInfo> list, Long id) {
        if (id == null)
            return null;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id))
                return i;
        }

        return null;
    }

    /**
     * This name match is case-sensitive, unlike contains; for example "Barrel" does not match
     * "barrel" here.
     */
    public Integer getEquipmentConfigurationIndexByName(List<ConfInfo> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name))
                return i;
        }

        return null;
    }

    /**
     * The primitive id is boxed to Long for the equals comparison; the result is the first
     * matching position or null.
     */
    public Integer getEquipmentIndexById(List<ShootingEquipment> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id))
                return i;
        }
        return null;
    }

    /**
     * Getter method thar returns competition index based on existing competition names.
     *
     * @param name String value which represents competition name.
     * @return Integer index or null if corresponding name has not been found.
     */
    public Integer getCompetitionIndexByName(String name) {
        // Requires a series configuration to have been set; a name is matched ignoring case and
        // null is returned when no competition matches.
        synchronized (_sync) {
            if (serieConfiguration.getCompetitions() != null) {
                for (int i = 0; i < serieConfiguration.getCompetitions().size(); i++) {
                    if (serieConfiguration.getCompetitions().get(i).getName().equalsIgnoreCase(name))
                        return i;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as competitions, over the specialties of the stored configuration.
     */
    public Integer getSpecialtyIndexByName(String name) {
        synchronized (_sync) {
            if (serieConfiguration.getSpecialties() != null) {
                for (int i = 0; i < serieConfiguration.getSpecialties().size(); i++) {
                    if (serieConfiguration.getSpecialties().get(i).getName().equalsIgnoreCase(name))
                        return i;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup, over the zones of the stored configuration.
     */
    public Integer getTavIndexByName(String name) {
        synchronized (_sync) {
            if (serieConfiguration.getZones() != null) {
                for (int i = 0; i < serieConfiguration.getZones().size(); i++) {
                    if (serieConfiguration.getZones().get(i).getName().equalsIgnoreCase(name))
                        return i;
                }
            }
        }
        return null;
    }

    public List<String> getCategories() {
        synchronized (_sync) {
            return categories;
        }
    }

    public void setCategories(List<String> categories) {
        synchronized (_sync) {
            this.categories = categories;
        }
    }

    /**
     * Returns the live map without taking the lock; it is replaced, not changed in place, by
     * generateModesStructures.
     */
    public Map<SpecialtyType, List<Integer>> getModesForSpecialty() {
        return modesForSpecialty;
    }

    private void setModesForSpecialty(Map<SpecialtyType, List<Integer>> modesForSpecialty) {
        this.modesForSpecialty = modesForSpecialty;
    }

    /**
     * Walks every mode description once, recording code to id and sorting the ids into skeet, trap
     * and universal-trap lists. For example, entry 5 with code "X" adds "X"→5. Code entries from
     * earlier runs stay unless a later entry reuses the code.
     */
    public void generateModesStructures() {
        if (modesForModeId != null) {
            List<Integer> skeetBasedModes = new ArrayList<>();
            List<Integer> universalTrapBasedModes = new ArrayList<>();
            List<Integer> trapBasedModes = new ArrayList<>();
            for (Map.Entry<Integer, SpecialtyModeDescriptionModel> entry : modesForModeId.entrySet()) {
                modesIdFromCode.put(entry.getValue().getModeCode(), entry.getKey());
                SpecialtyType bySpecialty = SpecialtyType.fromInteger(entry.getValue().getSpecialtyId());
                // Modes whose specialty is none of the three cases are recorded by code but put in
                // no specialty list.
                switch (bySpecialty) {
                    case SKEET:
                        skeetBasedModes.add(entry.getKey());
                        break;
                    case TRAP:
                        trapBasedModes.add(entry.getKey());
                        break;
                    case UNIVERSAL_TRAP:
                        universalTrapBasedModes.add(entry.getKey());
                        break;
                }
            }
            // All three specialties always get a list, possibly empty, so callers can look up any
            // of them without a null check.
            Map<SpecialtyType, List<Integer>> map = new HashMap<>();
            map.put(SpecialtyType.TRAP, trapBasedModes);
            map.put(SpecialtyType.SKEET, skeetBasedModes);
            map.put(SpecialtyType.UNIVERSAL_TRAP, universalTrapBasedModes);
            setModesForSpecialty(map);
        }
    }

    /**
     * Returns null for a code that was never mapped, including before generateModesStructures has
     * run.
     */
    public Integer getModeIdFromCode(String code) {
        if (modesIdFromCode != null)
            return modesIdFromCode.get(code);
        else
            return null;
    }

    public Map<Integer, SpecialtyModeDescriptionModel> getModesForModeId() {
        return modesForModeId;
    }

    /**
     * Returns "" when the map is null or has no entry for the id, otherwise the stored mode code.
     */
    public String getModesCodesForModeId(int id) {
        return modesForModeId == null || modesForModeId.get(id) == null ? "" : modesForModeId.get(id).getModeCode();
    }

    /**
     * Stores the map as given; the code and specialty tables are not rebuilt until
     * generateModesStructures is called.
     */
    public void setModesForModeId(Map<Integer, SpecialtyModeDescriptionModel> modeIdToDescription) {
        this.modesForModeId = modeIdToDescription;
    }

    public Level getLevel() {
        synchronized (_sync) {
            return level;
        }
    }

    public void setLevel(Level level) {
        synchronized (_sync) {
            this.level = level;
        }
    }

    public List<Achievement> getAchievements() {
        synchronized (_sync) {
            return achievements;
        }
    }

    public void setAchievements(List<Achievement> achievements) {
        synchronized (_sync) {
            this.achievements = achievements;
        }
    }

    public Long getPoints() {
        synchronized (_sync) {
            return points;
        }
    }

    public void setPoints(Long points) {
        synchronized (_sync) {
            this.points = points;
        }
    }

    /**
     * These session accessors read and write without the lock.
     */
    public String getMessagingToken() {
        return messagingToken;
    }

    public void setMessagingToken(String messagingToken) {
        this.messagingToken = messagingToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public ConversationsClient getChatClient() {
        return chatClient;
    }

    public void setChatClient(ConversationsClient chatClient) {
        this.chatClient = chatClient;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * The name is stored first, then pushed to the chat user when a chat client is set. The
     * listener ignores the outcome, so a failed remote update leaves the local value changed
     * anyway.
     */
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        if (chatClient != null) {
            chatClient.getMyUser().setFriendlyName(getFriendlyName(), new StatusListener() {
                @Override
                public void onSuccess() {
                }
            });
        }
    }
}
