/*
 * Keeps a stored object with four ordered lists of links to ApplicationInfo, UserActive, CatchInfo
 * and DeviceInfo rows, reading and writing them through the row held in proxyState and the column
 * indexes resolved in AICColumnInfo. The instance getters wrap each list column in a RealmList
 * that is built on first use and then reused. The setters either overwrite stored entries position
 * by position or clear the column and refill it. Static helpers build managed objects from JSON
 * objects or JSON streams, copy unmanaged object graphs into a realm, insert them row by row, and
 * turn managed graphs into plain copies up to a depth limit. The copy, insert and detach helpers
 * share a map supplied by the caller, so an object reached twice is handled only once, and all of
 * them pass list elements to the matching child proxy class.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.g4b.shiminrenzheng.InfoGetting.AIC;
import com.g4b.shiminrenzheng.InfoGetting.ApplicationInfo;
import com.g4b.shiminrenzheng.InfoGetting.CatchInfo;
import com.g4b.shiminrenzheng.InfoGetting.DeviceInfo;
import com.g4b.shiminrenzheng.InfoGetting.UserActive;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance reads all its state through proxyState, and equals and hashCode identify it by realm
 * path, table name and row index, not by list contents.
 */
public class AICRealmProxy extends AIC
    implements RealmObjectProxy, AICRealmProxyInterface {

    /**
     * Holds the column index of each list property in the AIC table, looked up by property name in
     * the opened schema. Getters, setters and the insert paths read these indexes so they never
     * have to look the names up again.
     */
    static final class AICColumnInfo extends ColumnInfo {
        long applicationInfoIndex;
        long userActivesIndex;
        long catchInfosIndex;
        long deviceInfosIndex;

        AICColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 4 matches the four columns registered below.
            super(4);
            // The lookup uses the same "AIC" string that getSimpleClassName returns and
            // createExpectedObjectSchemaInfo registers, so all three must change together.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("AIC");
            this.applicationInfoIndex = addColumnDetails("applicationInfo", objectSchemaInfo);
            this.userActivesIndex = addColumnDetails("userActives", objectSchemaInfo);
            this.catchInfosIndex = addColumnDetails("catchInfos", objectSchemaInfo);
            this.deviceInfosIndex = addColumnDetails("deviceInfos", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean). The base class copies its own state, and copy(src, this) then
         * transfers the four indexes, so the new instance starts out identical to src.
         */
        AICColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new AICColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final AICColumnInfo src = (AICColumnInfo) rawSrc;
            final AICColumnInfo dst = (AICColumnInfo) rawDst;
            dst.applicationInfoIndex = src.applicationInfoIndex;
            dst.userActivesIndex = src.userActivesIndex;
            dst.catchInfosIndex = src.catchInfosIndex;
            dst.deviceInfosIndex = src.deviceInfosIndex;
        }
    }

    /**
     * Assigned together with proxyState in realm$injectObjectContext. Every getter and setter
     * takes its column index from here.
     */
    private AICColumnInfo columnInfo;
    /**
     * Ties this object to its realm and row. It stays null until realm$injectObjectContext runs,
     * and once it is set, later calls to that method return at once.
     */
    private ProxyState<AIC> proxyState;
    /**
     * A lazily built view of the applicationInfo column that later getter calls reuse. The three
     * fields below do the same for their own columns.
     */
    private RealmList<ApplicationInfo> applicationInfoRealmList;
    private RealmList<UserActive> userActivesRealmList;
    private RealmList<CatchInfo> catchInfosRealmList;
    private RealmList<DeviceInfo> deviceInfosRealmList;

    /**
     * Built once when the class loads. It describes the four list columns that the realm must hold
     * for AIC.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * After this call proxyState.isUnderConstruction() no longer holds, so the setters stop
     * applying the default-value and excluded-field checks they run during construction.
     */
    AICRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A non-null proxyState means the context was already copied in. Returning here keeps an
        // existing row binding from being replaced.
        if (this.proxyState != null) {
            return;
        }

        // Takes the realm, row, column info, default-value flag and excluded fields from the
        // context that BaseRealm prepared for the object being built. All of these must be in
        // place before any getter or setter runs, because each one reads proxyState and
        // columnInfo.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (AICColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<AIC>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // These two values decide the early returns in each realmSet$ method while the object is
        // under construction.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public RealmList<ApplicationInfo> realmGet$applicationInfo() {
        // The realm is checked first, so the cached list is returned only while the realm can
        // still be used.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (applicationInfoRealmList != null) {
            return applicationInfoRealmList;
        } else {
            // Runs on the first call only. It binds an OsList to this row's applicationInfo column
            // and wraps it, so later calls return this same RealmList.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.applicationInfoIndex);
            applicationInfoRealmList = new RealmList<ApplicationInfo>(ApplicationInfo.class, osList, proxyState.getRealm$realm());
            return applicationInfoRealmList;
        }
    }

    public void realmSet$applicationInfo(RealmList<ApplicationInfo> value) {
        // During construction the incoming value may be a default from the model. It is dropped
        // when defaults are not accepted, or when the field is listed for exclusion because the
        // caller, such as the JSON import, supplies it afterwards.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("applicationInfo")) {
                return;
            }
            // An unmanaged list is rebuilt from managed elements. Null items and items that are
            // already managed are kept as they are, and every other item is copied into this realm
            // with copyToRealm, so the linking loop below sees only managed objects or null.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ApplicationInfo> original = value;
                value = new RealmList<ApplicationInfo>();
                for (ApplicationInfo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Outside construction no conversion happens, so each element must already be a managed
        // object of this realm, and checkValidObject checks that for every one.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.applicationInfoIndex);
        // Equal lengths let positions be overwritten in place. For example, a stored list of 3 and
        // a new list of 3 lead to setRow for i = 0, 1, 2. Any other length, or a null value,
        // clears the column and appends from the start.
        if (value != null && value.size() == osList.size()) {
            // Update elements by index
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // Stores the row index of the linked object at position i, not the object itself,
                // so the element must be a proxy with a row.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // This also runs for null, so setting null leaves an empty stored list rather than an
            // absent one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements in order
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // Appends in the order of value, so the stored list keeps the caller's order.
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public RealmList<UserActive> realmGet$userActives() {
        // Checks that the realm is usable before the cache is consulted, as for applicationInfo.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (userActivesRealmList != null) {
            return userActivesRealmList;
        } else {
            // Built once on the first call and reused after that, over the userActives column.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.userActivesIndex);
            userActivesRealmList = new RealmList<UserActive>(UserActive.class, osList, proxyState.getRealm$realm());
            return userActivesRealmList;
        }
    }

    public void realmSet$userActives(RealmList<UserActive> value) {
        // The construction-time rules are the same as for applicationInfo: the value is ignored
        // when defaults are refused or when "userActives" is excluded.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("userActives")) {
                return;
            }
            // Unmanaged UserActive items are copied into the realm. Null and managed items go into
            // the rebuilt list unchanged.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<UserActive> original = value;
                value = new RealmList<UserActive>();
                for (UserActive item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.userActivesIndex);
        // Overwrites in place only when the stored list has the same length. Otherwise the column
        // is cleared and refilled, or just cleared for null.
        if (value != null && value.size() == osList.size()) {
            // Update elements by index
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements in order
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public RealmList<CatchInfo> realmGet$catchInfos() {
        // The realm is validated on every call, even when the cached list exists.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (catchInfosRealmList != null) {
            return catchInfosRealmList;
        } else {
            // Binds the catchInfos column the first time only. The wrapper is kept in
            // catchInfosRealmList.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.catchInfosIndex);
            catchInfosRealmList = new RealmList<CatchInfo>(CatchInfo.class, osList, proxyState.getRealm$realm());
            return catchInfosRealmList;
        }
    }

    public void realmSet$catchInfos(RealmList<CatchInfo> value) {
        // While under construction, a refused default or an excluded "catchInfos" makes this call
        // a no-op.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("catchInfos")) {
                return;
            }
            // Turns an unmanaged list into one whose non-null elements are all managed, copying
            // CatchInfo items with copyToRealm as needed.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<CatchInfo> original = value;
                value = new RealmList<CatchInfo>();
                for (CatchInfo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.catchInfosIndex);
        // The choice between overwrite and rebuild is the same as in the other list setters: equal
        // lengths use setRow, anything else uses removeAll and then addRow.
        if (value != null && value.size() == osList.size()) {
            // Update elements by index
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements in order
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public RealmList<DeviceInfo> realmGet$deviceInfos() {
        // Same validity check as the other getters, done before reading the cache.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (deviceInfosRealmList != null) {
            return deviceInfosRealmList;
        } else {
            // The deviceInfos column is wrapped once and the result is cached for this instance.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.deviceInfosIndex);
            deviceInfosRealmList = new RealmList<DeviceInfo>(DeviceInfo.class, osList, proxyState.getRealm$realm());
            return deviceInfosRealmList;
        }
    }

    public void realmSet$deviceInfos(RealmList<DeviceInfo> value) {
        // During construction the value is dropped when defaults are refused or "deviceInfos" is
        // among the excluded fields.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("deviceInfos")) {
                return;
            }
            // Unmanaged DeviceInfo elements are copied into the realm so that each element of
            // value has a row index to link.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DeviceInfo> original = value;
                value = new RealmList<DeviceInfo>();
                for (DeviceInfo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.deviceInfosIndex);
        // Same length overwrites positions; a different length or a null value clears the column
        // first.
        if (value != null && value.size() == osList.size()) {
            // Update elements by index
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements in order
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 4 equals the number of persisted properties added below. Each one is a LIST link
        // naming its target class, and these names must match those used in AICColumnInfo and
        // FIELD_NAMES.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("AIC", 4, 0);
        builder.addPersistedLinkProperty("applicationInfo", RealmFieldType.LIST, "ApplicationInfo");
        builder.addPersistedLinkProperty("userActives", RealmFieldType.LIST, "UserActive");
        builder.addPersistedLinkProperty("catchInfos", RealmFieldType.LIST, "CatchInfo");
        builder.addPersistedLinkProperty("deviceInfos", RealmFieldType.LIST, "DeviceInfo");
        return builder.build();
    }

    /**
     * Returns the instance built at class load; every caller gets the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves the column indexes for the schema actually opened. AICColumnInfo finds each index
     * by property name.
     */
    public static AICColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new AICColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "AIC";
    }

    /**
     * A read-only list in schema order. unmodifiableList keeps callers from changing this shared
     * static.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>(4);
        fieldNames.add("applicationInfo");
        fieldNames.add("userActives");
        fieldNames.add("catchInfos");
        fieldNames.add("deviceInfos");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static AIC createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {

        // Collects the list keys present in json. While the new object is built, its setters skip
        // default values for these fields; fields absent from json keep whatever defaults the
        // model provides.
        final List<String> excludeFields = new ArrayList<String>(4);
        if (json.has("applicationInfo")) {
            excludeFields.add("applicationInfo");
        }
        if (json.has("userActives")) {
            excludeFields.add("userActives");
        }
        if (json.has("catchInfos")) {
            excludeFields.add("catchInfos");
        }
        if (json.has("deviceInfos")) {
            excludeFields.add("deviceInfos");
        }
        // Passing true allows defaults to be applied, apart from the fields excluded above.
        AIC obj = realm.createObjectInternal(AIC.class, true, excludeFields);
        final AICRealmProxyInterface objProxy = (AICRealmProxyInterface) obj;
        if (json.has("applicationInfo")) {
            // A JSON null is passed to the setter as null, which leaves the stored list empty.
            if (json.isNull("applicationInfo")) {
                objProxy.realmSet$applicationInfo(null);
            } else {
                // Clearing first makes the array replace any existing contents rather than extend
                // them. Each element is built or updated by the child proxy according to update
                // and then appended, so an array of 2 objects gives a list of 2 in array order.
                objProxy.realmGet$applicationInfo().clear();
                // getJSONArray throws JSONException when the value is not an array, and
                // getJSONObject does the same for an element that is not an object.
                JSONArray array = json.getJSONArray("applicationInfo");
                for (int i = 0; i < array.length(); i++) {
                    ApplicationInfo item = ApplicationInfoRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$applicationInfo().add(item);
                }
            }
        }
        if (json.has("userActives")) {
            if (json.isNull("userActives")) {
                objProxy.realmSet$userActives(null);
            } else {
                // The userActives array replaces the list contents in the same way, one child
                // object per array entry.
                objProxy.realmGet$userActives().clear();
                JSONArray array = json.getJSONArray("userActives");
                for (int i = 0; i < array.length(); i++) {
                    UserActive item = UserActiveRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$userActives().add(item);
                }
            }
        }
        if (json.has("catchInfos")) {
            if (json.isNull("catchInfos")) {
                objProxy.realmSet$catchInfos(null);
            } else {
                // The catchInfos entries are rebuilt from the array. Each element goes through
                // CatchInfoRealmProxy with the same update flag.
                objProxy.realmGet$catchInfos().clear();
                JSONArray array = json.getJSONArray("catchInfos");
                for (int i = 0; i < array.length(); i++) {
                    CatchInfo item = CatchInfoRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$catchInfos().add(item);
                }
            }
        }
        if (json.has("deviceInfos")) {
            if (json.isNull("deviceInfos")) {
                objProxy.realmSet$deviceInfos(null);
            } else {
                // The deviceInfos list is cleared and refilled from the array in order.
                objProxy.realmGet$deviceInfos().clear();
                JSONArray array = json.getJSONArray("deviceInfos");
                for (int i = 0; i < array.length(); i++) {
                    DeviceInfo item = DeviceInfoRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$deviceInfos().add(item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AIC createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Builds an unmanaged AIC and copies it into the realm only after the whole JSON object
        // has been read, so a parse error stops before any AIC row is written by this call.
        AIC obj = new AIC();
        final AICRealmProxyInterface objProxy = (AICRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("applicationInfo")) {
                // A JSON null is consumed with skipValue and stored as a null list.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$applicationInfo(null);
                } else {
                    // A fresh list is set first so the add calls below have a list to append to.
                    // Each array element is parsed by the child proxy in array order until hasNext
                    // reports the end of the array.
                    objProxy.realmSet$applicationInfo(new RealmList<ApplicationInfo>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ApplicationInfo item = ApplicationInfoRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$applicationInfo().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("userActives")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$userActives(null);
                } else {
                    // The same pattern as applicationInfo: set an empty list, then read every
                    // array element through UserActiveRealmProxy.
                    objProxy.realmSet$userActives(new RealmList<UserActive>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        UserActive item = UserActiveRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$userActives().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("catchInfos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$catchInfos(null);
                } else {
                    // Consumes the catchInfos array element by element; endArray must follow, or
                    // the next nextName call fails.
                    objProxy.realmSet$catchInfos(new RealmList<CatchInfo>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CatchInfo item = CatchInfoRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$catchInfos().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("deviceInfos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$deviceInfos(null);
                } else {
                    // deviceInfos is read the same way, and its entries are appended in the order
                    // the stream provides them.
                    objProxy.realmSet$deviceInfos(new RealmList<DeviceInfo>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DeviceInfo item = DeviceInfoRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$deviceInfos().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // An unknown key is skipped together with its whole value, so extra JSON
                // properties are ignored.
                reader.skipValue();
            }
        }
        // Closes the object opened by beginObject so the reader is left at the next token after
        // it.
        reader.endObject();
        // copyToRealm walks the object graph just built and returns its managed counterpart.
        return realm.copyToRealm(obj);
    }

    public static AIC copyOrUpdate(Realm realm, AIC object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Managed objects are handled first. From another thread they are refused with
        // IllegalArgumentException, and from a realm with the same path they are returned
        // unchanged. A managed object from a realm with a different path falls through and is
        // copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An object already copied during this walk returns that earlier copy, so shared or cyclic
        // references end up pointing at one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AIC) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static AIC copy(Realm realm, AIC newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (AIC) cachedRealmObject;
        } else {
            // rejecting default values
            AIC realmObject = realm.createObjectInternal(AIC.class, false, Collections.<String>emptyList());
            // The copy is registered before its lists are filled, so a child graph that leads back
            // to newObject finds this copy in the cache instead of creating a second one.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            final AICRealmProxyInterface realmObjectSource = (AICRealmProxyInterface) newObject;
            final AICRealmProxyInterface realmObjectCopy = (AICRealmProxyInterface) realmObject;

            // A null source list leaves the copy's list empty. Otherwise the copy's list is
            // cleared, and each element is either a copy already in the cache or a new copy made
            // through the child proxy, in source order.
            RealmList<ApplicationInfo> applicationInfoList = realmObjectSource.realmGet$applicationInfo();
            if (applicationInfoList != null) {
                RealmList<ApplicationInfo> applicationInfoRealmList = realmObjectCopy.realmGet$applicationInfo();
                applicationInfoRealmList.clear();
                for (int i = 0; i < applicationInfoList.size(); i++) {
                    ApplicationInfo applicationInfoItem = applicationInfoList.get(i);
                    // The lookup uses the element itself, so an element copied earlier in this
                    // walk, even through a different list, reuses its copy.
                    ApplicationInfo cacheapplicationInfo = (ApplicationInfo) cache.get(applicationInfoItem);
                    if (cacheapplicationInfo != null) {
                        applicationInfoRealmList.add(cacheapplicationInfo);
                    } else {
                        applicationInfoRealmList.add(ApplicationInfoRealmProxy.copyOrUpdate(realm, applicationInfoItem, update, cache));
                    }
                }
            }

            // userActives is copied the same way, reusing cached copies and otherwise calling
            // UserActiveRealmProxy.copyOrUpdate with the same update flag.
            RealmList<UserActive> userActivesList = realmObjectSource.realmGet$userActives();
            if (userActivesList != null) {
                RealmList<UserActive> userActivesRealmList = realmObjectCopy.realmGet$userActives();
                userActivesRealmList.clear();
                for (int i = 0; i < userActivesList.size(); i++) {
                    UserActive userActivesItem = userActivesList.get(i);
                    UserActive cacheuserActives = (UserActive) cache.get(userActivesItem);
                    if (cacheuserActives != null) {
                        userActivesRealmList.add(cacheuserActives);
                    } else {
                        userActivesRealmList.add(UserActiveRealmProxy.copyOrUpdate(realm, userActivesItem, update, cache));
                    }
                }
            }

            // The catchInfos entries keep their source positions. Duplicates within the list map
            // to the same cached copy.
            RealmList<CatchInfo> catchInfosList = realmObjectSource.realmGet$catchInfos();
            if (catchInfosList != null) {
                RealmList<CatchInfo> catchInfosRealmList = realmObjectCopy.realmGet$catchInfos();
                catchInfosRealmList.clear();
                for (int i = 0; i < catchInfosList.size(); i++) {
                    CatchInfo catchInfosItem = catchInfosList.get(i);
                    CatchInfo cachecatchInfos = (CatchInfo) cache.get(catchInfosItem);
                    if (cachecatchInfos != null) {
                        catchInfosRealmList.add(cachecatchInfos);
                    } else {
                        catchInfosRealmList.add(CatchInfoRealmProxy.copyOrUpdate(realm, catchInfosItem, update, cache));
                    }
                }
            }

            // deviceInfos is the last list copied. By the time the method returns, every reachable
            // element has an entry in the cache.
            RealmList<DeviceInfo> deviceInfosList = realmObjectSource.realmGet$deviceInfos();
            if (deviceInfosList != null) {
                RealmList<DeviceInfo> deviceInfosRealmList = realmObjectCopy.realmGet$deviceInfos();
                deviceInfosRealmList.clear();
                for (int i = 0; i < deviceInfosList.size(); i++) {
                    DeviceInfo deviceInfosItem = deviceInfosList.get(i);
                    DeviceInfo cachedeviceInfos = (DeviceInfo) cache.get(deviceInfosItem);
                    if (cachedeviceInfos != null) {
                        deviceInfosRealmList.add(cachedeviceInfos);
                    } else {
                        deviceInfosRealmList.add(DeviceInfoRealmProxy.copyOrUpdate(realm, deviceInfosItem, update, cache));
                    }
                }
            }
            // The returned object is the same proxy stored in the cache under newObject.
            return realmObject;
        }
    }

    public static long insert(Realm realm, AIC object, Map<RealmModel, Long> cache) {
        // A managed object from a realm with the same path already has a row, so its index is
        // returned and nothing is written.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(AIC.class);
        table.getNativePtr();
        AICColumnInfo columnInfo = (AICColumnInfo) realm.getSchema().getColumnInfo(AIC.class);
        // A new row is created and recorded in the cache before the lists are written, so a child
        // graph that refers back to object links to this row instead of inserting it again.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        // A null list is skipped and the new row's list stays empty. Otherwise each element's row
        // index comes from the cache or from inserting it through the child proxy, and is appended
        // in list order.
        RealmList<ApplicationInfo> applicationInfoList = ((AICRealmProxyInterface) object).realmGet$applicationInfo();
        if (applicationInfoList != null) {
            OsList applicationInfoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.applicationInfoIndex);
            for (ApplicationInfo applicationInfoItem : applicationInfoList) {
                Long cacheItemIndexapplicationInfo = cache.get(applicationInfoItem);
                if (cacheItemIndexapplicationInfo == null) {
                    cacheItemIndexapplicationInfo = ApplicationInfoRealmProxy.insert(realm, applicationInfoItem, cache);
                }
                applicationInfoOsList.addRow(cacheItemIndexapplicationInfo);
            }
        }

        // userActives entries are resolved to row indexes the same way, inserting only those not
        // yet in the cache.
        RealmList<UserActive> userActivesList = ((AICRealmProxyInterface) object).realmGet$userActives();
        if (userActivesList != null) {
            OsList userActivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.userActivesIndex);
            for (UserActive userActivesItem : userActivesList) {
                Long cacheItemIndexuserActives = cache.get(userActivesItem);
                if (cacheItemIndexuserActives == null) {
                    cacheItemIndexuserActives = UserActiveRealmProxy.insert(realm, userActivesItem, cache);
                }
                userActivesOsList.addRow(cacheItemIndexuserActives);
            }
        }

        // Each CatchInfo is inserted at most once per cache. Repeats within the list append the
        // same row index again.
        RealmList<CatchInfo> catchInfosList = ((AICRealmProxyInterface) object).realmGet$catchInfos();
        if (catchInfosList != null) {
            OsList catchInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.catchInfosIndex);
            for (CatchInfo catchInfosItem : catchInfosList) {
                Long cacheItemIndexcatchInfos = cache.get(catchInfosItem);
                if (cacheItemIndexcatchInfos == null) {
                    cacheItemIndexcatchInfos = CatchInfoRealmProxy.insert(realm, catchInfosItem, cache);
                }
                catchInfosOsList.addRow(cacheItemIndexcatchInfos);
            }
        }

        // The deviceInfos links are appended last. The returned rowIndex is the row created above.
        RealmList<DeviceInfo> deviceInfosList = ((AICRealmProxyInterface) object).realmGet$deviceInfos();
        if (deviceInfosList != null) {
            OsList deviceInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.deviceInfosIndex);
            for (DeviceInfo deviceInfosItem : deviceInfosList) {
                Long cacheItemIndexdeviceInfos = cache.get(deviceInfosItem);
                if (cacheItemIndexdeviceInfos == null) {
                    cacheItemIndexdeviceInfos = DeviceInfoRealmProxy.insert(realm, deviceInfosItem, cache);
                }
                deviceInfosOsList.addRow(cacheItemIndexdeviceInfos);
            }
        }

        return rowIndex;
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        // The table and column info are looked up once for the whole batch.
        Table table = realm.getTable(AIC.class);
        table.getNativePtr();
        AICColumnInfo columnInfo = (AICColumnInfo) realm.getSchema().getColumnInfo(AIC.class);
        AIC object = null;
        while (objects.hasNext()) {
            object = (AIC) objects.next();
            // Objects already in the cache were handled earlier in this batch, or as children of
            // another object, and are skipped.
            if(!cache.containsKey(object)) {
                // A managed object from a realm with the same path is recorded with its existing
                // row index, so later links to it reuse that row.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each remaining object gets a new row, recorded before its lists so that
                // back-references resolve to it.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                RealmList<ApplicationInfo> applicationInfoList = ((AICRealmProxyInterface) object).realmGet$applicationInfo();
                if (applicationInfoList != null) {
                    OsList applicationInfoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.applicationInfoIndex);
                    for (ApplicationInfo applicationInfoItem : applicationInfoList) {
                        Long cacheItemIndexapplicationInfo = cache.get(applicationInfoItem);
                        if (cacheItemIndexapplicationInfo == null) {
                            cacheItemIndexapplicationInfo = ApplicationInfoRealmProxy.insert(realm, applicationInfoItem, cache);
                        }
                        applicationInfoOsList.addRow(cacheItemIndexapplicationInfo);
                    }
                }

                // The lists are written exactly as in the single-object insert, sharing one cache
                // across the whole batch.
                RealmList<UserActive> userActivesList = ((AICRealmProxyInterface) object).realmGet$userActives();
                if (userActivesList != null) {
                    OsList userActivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.userActivesIndex);
                    for (UserActive userActivesItem : userActivesList) {
                        Long cacheItemIndexuserActives = cache.get(userActivesItem);
                        if (cacheItemIndexuserActives == null) {
                            cacheItemIndexuserActives = UserActiveRealmProxy.insert(realm, userActivesItem, cache);
                        }
                        userActivesOsList.addRow(cacheItemIndexuserActives);
                    }
                }

                RealmList<CatchInfo> catchInfosList = ((AICRealmProxyInterface) object).realmGet$catchInfos();
                if (catchInfosList != null) {
                    OsList catchInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.catchInfosIndex);
                    for (CatchInfo catchInfosItem : catchInfosList) {
                        Long cacheItemIndexcatchInfos = cache.get(catchInfosItem);
                        if (cacheItemIndexcatchInfos == null) {
                            cacheItemIndexcatchInfos = CatchInfoRealmProxy.insert(realm, catchInfosItem, cache);
                        }
                        catchInfosOsList.addRow(cacheItemIndexcatchInfos);
                    }
                }

                // For DeviceInfo children the cached row index is reused when present. Otherwise
                // DeviceInfoRealmProxy.insert creates a row and adds it to the cache.
                RealmList<DeviceInfo> deviceInfosList = ((AICRealmProxyInterface) object).realmGet$deviceInfos();
                if (deviceInfosList != null) {
                    OsList deviceInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.deviceInfosIndex);
                    for (DeviceInfo deviceInfosItem : deviceInfosList) {
                        Long cacheItemIndexdeviceInfos = cache.get(deviceInfosItem);
                        if (cacheItemIndexdeviceInfos == null) {
                            cacheItemIndexdeviceInfos = DeviceInfoRealmProxy.insert(realm, deviceInfosItem, cache);
                        }
                        deviceInfosOsList.addRow(cacheItemIndexdeviceInfos);
                    }
                }

            }
        }
    }

    public static long insertOrUpdate(Realm realm, AIC object, Map<RealmModel, Long> cache) {
        // A managed object whose realm path matches this realm is left untouched, and its current
        // row index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(AIC.class);
        table.getNativePtr();
        AICColumnInfo columnInfo = (AICColumnInfo) realm.getSchema().getColumnInfo(AIC.class);
        // As in insert, every other object gets a new row, recorded in the cache before its lists
        // are written.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        // The OsList is opened before the source list is read because its current size picks the
        // strategy: equal sizes overwrite entries with setRow, and anything else clears the column
        // and appends. A row just created holds no entries, so the overwrite branch runs here only
        // for an empty source list.
        OsList applicationInfoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.applicationInfoIndex);
        RealmList<ApplicationInfo> applicationInfoList = ((AICRealmProxyInterface) object).realmGet$applicationInfo();
        if (applicationInfoList != null && applicationInfoList.size() == applicationInfoOsList.size()) {
            int objectsCount = applicationInfoList.size();
            for (int i = 0; i < objectsCount; i++) {
                ApplicationInfo applicationInfoItem = applicationInfoList.get(i);
                Long cacheItemIndexapplicationInfo = cache.get(applicationInfoItem);
                if (cacheItemIndexapplicationInfo == null) {
                    // Child elements go through the child proxy's insertOrUpdate, so they follow
                    // its update rules rather than those of insert.
                    cacheItemIndexapplicationInfo = ApplicationInfoRealmProxy.insertOrUpdate(realm, applicationInfoItem, cache);
                }
                applicationInfoOsList.setRow(i, cacheItemIndexapplicationInfo);
            }
        } else {
            // The column is cleared before appending. A null source list ends here with an empty
            // column.
            applicationInfoOsList.removeAll();
            if (applicationInfoList != null) {
                for (ApplicationInfo applicationInfoItem : applicationInfoList) {
                    Long cacheItemIndexapplicationInfo = cache.get(applicationInfoItem);
                    if (cacheItemIndexapplicationInfo == null) {
                        cacheItemIndexapplicationInfo = ApplicationInfoRealmProxy.insertOrUpdate(realm, applicationInfoItem, cache);
                    }
                    applicationInfoOsList.addRow(cacheItemIndexapplicationInfo);
                }
            }
        }

        // userActives applies the same size comparison against the freshly opened column.
        OsList userActivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.userActivesIndex);
        RealmList<UserActive> userActivesList = ((AICRealmProxyInterface) object).realmGet$userActives();
        if (userActivesList != null && userActivesList.size() == userActivesOsList.size()) {
            int objectsCount = userActivesList.size();
            for (int i = 0; i < objectsCount; i++) {
                UserActive userActivesItem = userActivesList.get(i);
                Long cacheItemIndexuserActives = cache.get(userActivesItem);
                if (cacheItemIndexuserActives == null) {
                    cacheItemIndexuserActives = UserActiveRealmProxy.insertOrUpdate(realm, userActivesItem, cache);
                }
                userActivesOsList.setRow(i, cacheItemIndexuserActives);
            }
        } else {
            userActivesOsList.removeAll();
            if (userActivesList != null) {
                for (UserActive userActivesItem : userActivesList) {
                    Long cacheItemIndexuserActives = cache.get(userActivesItem);
                    if (cacheItemIndexuserActives == null) {
                        cacheItemIndexuserActives = UserActiveRealmProxy.insertOrUpdate(realm, userActivesItem, cache);
                    }
                    userActivesOsList.addRow(cacheItemIndexuserActives);
                }
            }
        }

        // catchInfos is written with setRow or addRow by the same rule, resolving each element
        // through the cache first.
        OsList catchInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.catchInfosIndex);
        RealmList<CatchInfo> catchInfosList = ((AICRealmProxyInterface) object).realmGet$catchInfos();
        if (catchInfosList != null && catchInfosList.size() == catchInfosOsList.size()) {
            int objectsCount = catchInfosList.size();
            for (int i = 0; i < objectsCount; i++) {
                CatchInfo catchInfosItem = catchInfosList.get(i);
                Long cacheItemIndexcatchInfos = cache.get(catchInfosItem);
                if (cacheItemIndexcatchInfos == null) {
                    cacheItemIndexcatchInfos = CatchInfoRealmProxy.insertOrUpdate(realm, catchInfosItem, cache);
                }
                catchInfosOsList.setRow(i, cacheItemIndexcatchInfos);
            }
        } else {
            catchInfosOsList.removeAll();
            if (catchInfosList != null) {
                for (CatchInfo catchInfosItem : catchInfosList) {
                    Long cacheItemIndexcatchInfos = cache.get(catchInfosItem);
                    if (cacheItemIndexcatchInfos == null) {
                        cacheItemIndexcatchInfos = CatchInfoRealmProxy.insertOrUpdate(realm, catchInfosItem, cache);
                    }
                    catchInfosOsList.addRow(cacheItemIndexcatchInfos);
                }
            }
        }

        // deviceInfos follows the same pattern. Each child row index is either cached or produced
        // by DeviceInfoRealmProxy.insertOrUpdate.
        OsList deviceInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.deviceInfosIndex);
        RealmList<DeviceInfo> deviceInfosList = ((AICRealmProxyInterface) object).realmGet$deviceInfos();
        if (deviceInfosList != null && deviceInfosList.size() == deviceInfosOsList.size()) {
            int objectsCount = deviceInfosList.size();
            for (int i = 0; i < objectsCount; i++) {
                DeviceInfo deviceInfosItem = deviceInfosList.get(i);
                Long cacheItemIndexdeviceInfos = cache.get(deviceInfosItem);
                if (cacheItemIndexdeviceInfos == null) {
                    cacheItemIndexdeviceInfos = DeviceInfoRealmProxy.insertOrUpdate(realm, deviceInfosItem, cache);
                }
                deviceInfosOsList.setRow(i, cacheItemIndexdeviceInfos);
            }
        } else {
            deviceInfosOsList.removeAll();
            if (deviceInfosList != null) {
                for (DeviceInfo deviceInfosItem : deviceInfosList) {
                    Long cacheItemIndexdeviceInfos = cache.get(deviceInfosItem);
                    if (cacheItemIndexdeviceInfos == null) {
                        cacheItemIndexdeviceInfos = DeviceInfoRealmProxy.insertOrUpdate(realm, deviceInfosItem, cache);
                    }
                    deviceInfosOsList.addRow(cacheItemIndexdeviceInfos);
                }
            }
        }

        return rowIndex;
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        // The table and column info are fetched once and shared by every object in the iterator.
        Table table = realm.getTable(AIC.class);
        table.getNativePtr();
        AICColumnInfo columnInfo = (AICColumnInfo) realm.getSchema().getColumnInfo(AIC.class);
        AIC object = null;
        while (objects.hasNext()) {
            object = (AIC) objects.next();
            // Objects already in the cache, whether from this batch or as children of an earlier
            // object, are not written again.
            if(!cache.containsKey(object)) {
                // A managed object from the same realm path keeps its row; only its index is
                // recorded.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // A new row is created and cached before any list is written, so cycles back to
                // this object resolve to it.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                // For each list, comparing sizes against the new row's column picks setRow or a
                // clear-and-append, as in the single-object insertOrUpdate.
                OsList applicationInfoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.applicationInfoIndex);
                RealmList<ApplicationInfo> applicationInfoList = ((AICRealmProxyInterface) object).realmGet$applicationInfo();
                if (applicationInfoList != null && applicationInfoList.size() == applicationInfoOsList.size()) {
                    int objectsCount = applicationInfoList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        ApplicationInfo applicationInfoItem = applicationInfoList.get(i);
                        Long cacheItemIndexapplicationInfo = cache.get(applicationInfoItem);
                        if (cacheItemIndexapplicationInfo == null) {
                            cacheItemIndexapplicationInfo = ApplicationInfoRealmProxy.insertOrUpdate(realm, applicationInfoItem, cache);
                        }
                        applicationInfoOsList.setRow(i, cacheItemIndexapplicationInfo);
                    }
                } else {
                    applicationInfoOsList.removeAll();
                    if (applicationInfoList != null) {
                        for (ApplicationInfo applicationInfoItem : applicationInfoList) {
                            Long cacheItemIndexapplicationInfo = cache.get(applicationInfoItem);
                            if (cacheItemIndexapplicationInfo == null) {
                                cacheItemIndexapplicationInfo = ApplicationInfoRealmProxy.insertOrUpdate(realm, applicationInfoItem, cache);
                            }
                            applicationInfoOsList.addRow(cacheItemIndexapplicationInfo);
                        }
                    }
                }

                OsList userActivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.userActivesIndex);
                RealmList<UserActive> userActivesList = ((AICRealmProxyInterface) object).realmGet$userActives();
                if (userActivesList != null && userActivesList.size() == userActivesOsList.size()) {
                    int objectsCount = userActivesList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        UserActive userActivesItem = userActivesList.get(i);
                        Long cacheItemIndexuserActives = cache.get(userActivesItem);
                        if (cacheItemIndexuserActives == null) {
                            cacheItemIndexuserActives = UserActiveRealmProxy.insertOrUpdate(realm, userActivesItem, cache);
                        }
                        userActivesOsList.setRow(i, cacheItemIndexuserActives);
                    }
                } else {
                    userActivesOsList.removeAll();
                    if (userActivesList != null) {
                        for (UserActive userActivesItem : userActivesList) {
                            Long cacheItemIndexuserActives = cache.get(userActivesItem);
                            if (cacheItemIndexuserActives == null) {
                                cacheItemIndexuserActives = UserActiveRealmProxy.insertOrUpdate(realm, userActivesItem, cache);
                            }
                            userActivesOsList.addRow(cacheItemIndexuserActives);
                        }
                    }
                }

                OsList catchInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.catchInfosIndex);
                RealmList<CatchInfo> catchInfosList = ((AICRealmProxyInterface) object).realmGet$catchInfos();
                if (catchInfosList != null && catchInfosList.size() == catchInfosOsList.size()) {
                    int objectsCount = catchInfosList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        CatchInfo catchInfosItem = catchInfosList.get(i);
                        Long cacheItemIndexcatchInfos = cache.get(catchInfosItem);
                        if (cacheItemIndexcatchInfos == null) {
                            cacheItemIndexcatchInfos = CatchInfoRealmProxy.insertOrUpdate(realm, catchInfosItem, cache);
                        }
                        catchInfosOsList.setRow(i, cacheItemIndexcatchInfos);
                    }
                } else {
                    catchInfosOsList.removeAll();
                    if (catchInfosList != null) {
                        for (CatchInfo catchInfosItem : catchInfosList) {
                            Long cacheItemIndexcatchInfos = cache.get(catchInfosItem);
                            if (cacheItemIndexcatchInfos == null) {
                                cacheItemIndexcatchInfos = CatchInfoRealmProxy.insertOrUpdate(realm, catchInfosItem, cache);
                            }
                            catchInfosOsList.addRow(cacheItemIndexcatchInfos);
                        }
                    }
                }

                // The last list; after it the loop moves on to the next object from the iterator.
                OsList deviceInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.deviceInfosIndex);
                RealmList<DeviceInfo> deviceInfosList = ((AICRealmProxyInterface) object).realmGet$deviceInfos();
                if (deviceInfosList != null && deviceInfosList.size() == deviceInfosOsList.size()) {
                    int objectsCount = deviceInfosList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        DeviceInfo deviceInfosItem = deviceInfosList.get(i);
                        Long cacheItemIndexdeviceInfos = cache.get(deviceInfosItem);
                        if (cacheItemIndexdeviceInfos == null) {
                            cacheItemIndexdeviceInfos = DeviceInfoRealmProxy.insertOrUpdate(realm, deviceInfosItem, cache);
                        }
                        deviceInfosOsList.setRow(i, cacheItemIndexdeviceInfos);
                    }
                } else {
                    deviceInfosOsList.removeAll();
                    if (deviceInfosList != null) {
                        for (DeviceInfo deviceInfosItem : deviceInfosList) {
                            Long cacheItemIndexdeviceInfos = cache.get(deviceInfosItem);
                            if (cacheItemIndexdeviceInfos == null) {
                                cacheItemIndexdeviceInfos = DeviceInfoRealmProxy.insertOrUpdate(realm, deviceInfosItem, cache);
                            }
                            deviceInfosOsList.addRow(cacheItemIndexdeviceInfos);
                        }
                    }
                }

            }
        }
    }

    public static AIC createDetachedCopy(AIC realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null object, there is nothing to copy and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache maps each managed object to its detached copy and the smallest depth at which
        // that copy was filled.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        AIC unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new AIC();
            // The new copy is cached before its lists are filled, so a cycle back to realmObject
            // returns this instance instead of recursing forever.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse the cached object, refilling it when now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Reached again at the same depth or a deeper one, the existing copy is already at
                // least as complete.
                return (AIC) cachedObject.object;
            }
            // For example, an object first copied at depth 2 with maxDepth 2 had its lists set to
            // null. Meeting it again at depth 1 lowers minDepth to 1, and the code below refills
            // its lists with children at depth 2.
            unmanagedObject = (AIC) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        AICRealmProxyInterface unmanagedCopy = (AICRealmProxyInterface) unmanagedObject;
        AICRealmProxyInterface realmSource = (AICRealmProxyInterface) realmObject;
        // At the depth limit the lists are set to null rather than to empty lists, so a copy at
        // maxDepth carries no links. With maxDepth 0, only the top object is returned, and all
        // four of its lists are null.
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$applicationInfo(null);
        } else {
            RealmList<ApplicationInfo> managedapplicationInfoList = realmSource.realmGet$applicationInfo();
            RealmList<ApplicationInfo> unmanagedapplicationInfoList = new RealmList<ApplicationInfo>();
            // The new list is attached before it is filled, so items added afterwards appear in
            // the copy.
            unmanagedCopy.realmSet$applicationInfo(unmanagedapplicationInfoList);
            // Children are copied one level deeper. With maxDepth 1 and currentDepth 0, they are
            // made at depth 1 and their own lists end up null.
            int nextDepth = currentDepth + 1;
            int size = managedapplicationInfoList.size();
            for (int i = 0; i < size; i++) {
                ApplicationInfo item = ApplicationInfoRealmProxy.createDetachedCopy(managedapplicationInfoList.get(i), nextDepth, maxDepth, cache);
                unmanagedapplicationInfoList.add(item);
            }
        }
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$userActives(null);
        } else {
            // userActives is detached in the same way, each element copied through
            // UserActiveRealmProxy with the shared cache.
            RealmList<UserActive> manageduserActivesList = realmSource.realmGet$userActives();
            RealmList<UserActive> unmanageduserActivesList = new RealmList<UserActive>();
            unmanagedCopy.realmSet$userActives(unmanageduserActivesList);
            int nextDepth = currentDepth + 1;
            int size = manageduserActivesList.size();
            for (int i = 0; i < size; i++) {
                UserActive item = UserActiveRealmProxy.createDetachedCopy(manageduserActivesList.get(i), nextDepth, maxDepth, cache);
                unmanageduserActivesList.add(item);
            }
        }
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$catchInfos(null);
        } else {
            // catchInfos entries keep their order, and repeated elements map to the same cached
            // copy.
            RealmList<CatchInfo> managedcatchInfosList = realmSource.realmGet$catchInfos();
            RealmList<CatchInfo> unmanagedcatchInfosList = new RealmList<CatchInfo>();
            unmanagedCopy.realmSet$catchInfos(unmanagedcatchInfosList);
            int nextDepth = currentDepth + 1;
            int size = managedcatchInfosList.size();
            for (int i = 0; i < size; i++) {
                CatchInfo item = CatchInfoRealmProxy.createDetachedCopy(managedcatchInfosList.get(i), nextDepth, maxDepth, cache);
                unmanagedcatchInfosList.add(item);
            }
        }
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$deviceInfos(null);
        } else {
            // deviceInfos is detached last, with the same depth rule as the other three lists.
            RealmList<DeviceInfo> manageddeviceInfosList = realmSource.realmGet$deviceInfos();
            RealmList<DeviceInfo> unmanageddeviceInfosList = new RealmList<DeviceInfo>();
            unmanagedCopy.realmSet$deviceInfos(unmanageddeviceInfosList);
            int nextDepth = currentDepth + 1;
            int size = manageddeviceInfosList.size();
            for (int i = 0; i < size; i++) {
                DeviceInfo item = DeviceInfoRealmProxy.createDetachedCopy(manageddeviceInfosList.get(i), nextDepth, maxDepth, cache);
                unmanageddeviceInfosList.add(item);
            }
        }
        // Returns the instance stored in the cache, so repeated references inside the graph share
        // one detached object.
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // A deleted object or a closed realm yields the fixed text instead of reaching the list
        // getters below, which would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Lists are summarised by size only. Two ApplicationInfo entries, for example, give
        // {applicationInfo:RealmList<ApplicationInfo>[2]}, and the four parts are joined with
        // commas inside "AIC = proxy[...]".
        StringBuilder stringBuilder = new StringBuilder("AIC = proxy[");
        stringBuilder.append("{applicationInfo:");
        stringBuilder.append("RealmList<ApplicationInfo>[").append(realmGet$applicationInfo().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userActives:");
        stringBuilder.append("RealmList<UserActive>[").append(realmGet$userActives().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{catchInfos:");
        stringBuilder.append("RealmList<CatchInfo>[").append(realmGet$catchInfos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deviceInfos:");
        stringBuilder.append("RealmList<DeviceInfo>[").append(realmGet$deviceInfos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Exposes the realm and row binding that copyOrUpdate, the insert paths and the setters
        // use to recognise managed objects and find their row index.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash combines realm path, table name and row index, the same three values that
        // equals compares, so equal proxies hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // 17 and 31 are the seed and the multiplier. A null path or table name contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits. Index 5 gives 5, while 4294967297 (2^32 + 1) gives
        // 4294967296 after the xor, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another AICRealmProxy can be equal; a plain AIC or a proxy of another class gives
        // false.
        if (o == null || getClass() != o.getClass()) return false;
        AICRealmProxy aIC = (AICRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aIC.proxyState.getRealm$realm().getPath();
        // The paths must match, with two nulls counting as equal. Table names are compared the
        // same way below.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aIC.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies for the same row of the same table in the same file are equal even when they
        // are different instances.
        if (proxyState.getRow$realm().getIndex() != aIC.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
