/*
 * Parses a store list from a JSON raw resource into plain fields with Gson, which
 * StorageUpdateHelper then copies into the database.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

/**
 * Gson model of the store list read from a raw resource.
 */
public class StoreGsonModel {
    public List<StoreJsonModel> stores;
    public long lastUpdateMillis;

    public static StoreGsonModel readFrom(Context context, int raw) {
        InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(raw));
        Gson gson = new Gson();
        StoreGsonModel o = gson.fromJson(reader, StoreGsonModel.class);
        return o;
    }

    /**
     * Gson fills fields by exact name, so JSON keys must be capitalized as written here. In each
     * map, the key is taken as the lang of the stored string, and InStore allows several strings
     * per language.
     */
    public static class StoreJsonModel {
        public long Id;
        public HashMap<String, String> Name;
        public HashMap<String, String> Country;
        public HashMap<String, String> City;
        public HashMap<String, String> District;
        public String ZipCode;
        public String Address;
        public String AddressNumber;
        public String UnitNumber;
        public String Phone;
        public String Fax;
        public String Brand;
        public double Latitude;
        public double Longitude;
        public HashMap<String,List<String>> InStore;
    }
}
