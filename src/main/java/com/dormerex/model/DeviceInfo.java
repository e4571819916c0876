package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;

/**
 * Describes one device's CPU, memory, build and screen values and owns the device_info table. Only
 * fields with a matching COLUMN_ constant have a place in that table. mTotalMemText, mActive,
 * mInactive, mSDKInt and mModel have no column.
 */
public class DeviceInfo {

    public static final String TABLE_DEVICE_INFO = "device_info";
    
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PROCESSOR = "processor";
    public static final String COLUMN_BOGOMIPS = "bogomips";
    public static final String COLUMN_FEATURES = "features";
    public static final String COLUMN_ARCHITECTURE = "architecture";
    public static final String COLUMN_HARDWARE = "hardware";
    public static final String COLUMN_TOTAL_MEMORY = "total_memory";
    public static final String COLUMN_FREE_MEMORY = "free_memory";
    public static final String COLUMN_DEVICE_NAME = "device_name";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_CPU_ABI = "cpu_abi";
    public static final String COLUMN_MANUFACTURER = "manufacturer";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_SDK_VERSION = "sdk_version";
    public static final String COLUMN_SCREEN_WIDTH = "screen_width";
    public static final String COLUMN_SCREEN_HEIGHT = "screen_height";
    
    /**
     * IF NOT EXISTS makes createTable a no-op on a database that already has the table, so
     * repeated calls keep the existing rows. "long" is not a SQLite type name, so those two
     * columns get NUMERIC affinity rather than INTEGER.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_INFO 
                + " (" + COLUMN_ID + " integer primary key,"
                        + COLUMN_PROCESSOR + " text,"
                        + COLUMN_BOGOMIPS + " text,"
                        + COLUMN_FEATURES + " text,"
                        + COLUMN_ARCHITECTURE + " text,"
                        + COLUMN_HARDWARE + " text, "
                        + COLUMN_TOTAL_MEMORY + " long,"
                        + COLUMN_FREE_MEMORY + " long,"
                        + COLUMN_DEVICE_NAME + " text ,"
                        + COLUMN_PRODUCT + " text,"
                        + COLUMN_CPU_ABI + " text,"
                        + COLUMN_MANUFACTURER + " text,"
                        + COLUMN_DEVICE_ID + " text,"
                        + COLUMN_SDK_VERSION + " text,"
                        + COLUMN_SCREEN_WIDTH + " integer,"
                        + COLUMN_SCREEN_HEIGHT + " integer);"
                ;
    
    /**
     * Stays null until initContentUri() runs, so anything that builds a query from it must run
     * after that call.
     */
    public static Uri CONTENT_URI_DEVICE_INFO = null;
    
    /**
     * Rebuilt from the provider's base uri on each call, giving that uri with "/device_info"
     * appended.
     */
    public static final void initContentUri() {
        CONTENT_URI_DEVICE_INFO = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_DEVICE_INFO);
    }
    
    /**
     * Kept in the same order as the CREATE statement. Cursor column indexes from a query with this
     * projection follow this array, so reordering one without the other shifts every index.
     */
    public static final String[] PROJECTION = new String[] 
            { 
        COLUMN_ID,
        COLUMN_PROCESSOR,
        COLUMN_BOGOMIPS,
        COLUMN_FEATURES,
        COLUMN_ARCHITECTURE,
        COLUMN_HARDWARE,
        COLUMN_TOTAL_MEMORY,
        COLUMN_FREE_MEMORY,
        COLUMN_DEVICE_NAME,
        COLUMN_PRODUCT,
        COLUMN_CPU_ABI,
        COLUMN_MANUFACTURER,
        COLUMN_DEVICE_ID,
        COLUMN_SDK_VERSION,
        COLUMN_SCREEN_WIDTH,
        COLUMN_SCREEN_HEIGHT,
    };
    
    /**
     * Label strings, not column names; the column names are the COLUMN_ constants above. They hold
     * exact case and the inner space of "CPU architecture", so any text compared with them must
     * match exactly.
     */
    public static class CPU {
        public static final String FLAG_PROCESSOR = "Processor";
        public static final String FLAG_BOGOMIPS = "BogoMIPS";
        public static final String FLAG_FEATURES = "Features";
        public static final String FLAG_CPU_ARCHITECTURE = "CPU architecture";
        public static final String FLAG_HARDWARE = "Hardware";
    }
    
    /**
     * Memory label strings, held with their exact case like the CPU ones.
     */
    public static class Memory {
        public static final String FLAG_TOTAL_MEMORY = "MemTotal";
        public static final String FLAG_FREE_MEMORY = "MemFree";
        public static final String FLAG_ACTIVE = "Active";
        public static final String FLAG_INACTIVE = "Inactive";
    }
    
    private long mId;
    private String mProcessor;
    private String mBogoMIPS;
    private String mFeatures;
    private String mArchitecture;
    private String mHardware;
    
    /**
     * Total memory is held twice: as text here and as a number in mTotalMemInt. Only the number
     * has a column, total_memory, and it is a long despite the Int suffix.
     */
    private String mTotalMemText;
    private long mTotalMemInt;
    private String mFreeMem;
    private String mActive;
    private String mInactive;
    
    private String mDevice;
    private String mProduct;
    private String mCPUABI;
    private String mManufacturer;
    private String mDeviceId;
    /**
     * sdk_version is a text column. mSDKInt is a separate number that nothing here derives from
     * mSDK.
     */
    private String mSDK;
    private int mSDKInt;
    
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * @return the id
     */
    public long getId() {
        return mId;
    }
    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.mId = id;
    }
    /**
     * @return the device id
     */
    public String getDeviceId() {
        return mDeviceId;
    }
    /**
     * @param deviceId the device id to set
     */
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }
    /**
     * @return the device
     */
    public String getDevice() {
        return mDevice;
    }
    /**
     * @param device the device to set
     */
    public void setDevice(String device) {
        this.mDevice = device;
    }
    /**
     * @return the product
     */
    public String getProduct() {
        return mProduct;
    }
    /**
     * @param product the product to set
     */
    public void setProduct(String product) {
        this.mProduct = product;
    }
    /**
     * @return the cpu_abi
     */
    public String getCPUABI() {
        return mCPUABI;
    }
    /**
     * @param cpuAbi the cpu_abi to set
     */
    public void setCPUABI(String cpuAbi) {
        this.mCPUABI = cpuAbi;
    }
    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return mManufacturer;
    }
    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.mManufacturer = manufacturer;
    }
    /**
     * @return the sdk
     */
    public String getSDK() {
        return mSDK;
    }
    /**
     * @param sdk the sdk to set
     */
    public void setSDK(String sdk) {
        this.mSDK = sdk;
    }
    /**
     * @return the int of sdk 
     */
    public int getSDKInt() {
        return mSDKInt;
    }
    /**
     * @param sdkInt the sdk int to set
     */
    public void setSDKInt(int sdkInt) {
        this.mSDKInt = sdkInt;
    }
    /**
     * @return the screen width
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }
    /**
     * @param screenWidth the screen width to set
     */
    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }
    /**
     * @return the screen height
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }
    /**
     * @param screenHeight the screen height to set
     */
    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }
    /**
     * @return the total memory text
     */
    public String getTotalMemText() {
        return mTotalMemText;
    }
    /**
     * @param totalMem the total memory to set
     */
    public void setTotalMemText(String totalMem) {
        this.mTotalMemText = totalMem;
    }
    /**
     * @return the total memory int
     */
    public long getTotalMem() {
        return mTotalMemInt;
    }
    /**
     * @param totalMem the total memory to set
     */
    public void setTotalMem(long totalMem) {
        this.mTotalMemInt = totalMem;
    }
    /**
     * @return the mFreeMem
     */
    public String getFreeMem() {
        return mFreeMem;
    }
    /**
     * @param freeMem the mFreeMem to set
     */
    public void setFreeMem(String freeMem) {
        this.mFreeMem = freeMem;
    }
    
    /**
     * @return the mActive
     */
    public String getActive() {
        return mActive;
    }
    /**
     * @param active the mActive to set
     */
    public void setActive(String active) {
        this.mActive = active;
    }
    /**
     * @return the mInactive
     */
    public String getInactive() {
        return mInactive;
    }
    /**
     * @param inactive the mInactive to set
     */
    public void setInactive(String inactive) {
        this.mInactive = inactive;
    }
    
    /**
     * @return the mProcessor
     */
    public String getProcessor() {
        return mProcessor;
    }
    /**
     * @param processor the mProcessor to set
     */
    public void setProcessor(String processor) {
        this.mProcessor = processor;
    }
    /**
     * @return the mBogoMIPS
     */
    public String getBogoMIPS() {
        return mBogoMIPS;
    }
    /**
     * @param bogoMIPS the mBogoMIPS to set
     */
    public void setBogoMIPS(String bogoMIPS) {
        this.mBogoMIPS = bogoMIPS;
    }
    /**
     * @return the mFeatures
     */
    public String getFeatures() {
        return mFeatures;
    }
    /**
     * @param features the mFeatures to set
     */
    public void setFeatures(String features) {
        this.mFeatures = features;
    }
    /**
     * @return the mArchitecture
     */
    public String getArchitecture() {
        return mArchitecture;
    }
    /**
     * @param architecture the mArchitecture to set
     */
    public void setArchitecture(String architecture) {
        this.mArchitecture = architecture;
    }
    /**
     * @return the mHardware
     */
    public String getHardware() {
        return mHardware;
    }
    /**
     * @param hardware the mHardware to set
     */
    public void setHardware(String hardware) {
        this.mHardware = hardware;
    }
    
    /**
     * @return the model
     */
    public String getModel() {
        return mModel;
    }
    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.mModel = model;
    }
    /**
     * Declared after its accessors. It has no column in device_info.
     */
    private String mModel;
    
    /**
     * Throws IllegalArgumentException on a null db. Otherwise it creates the table only if it does
     * not yet exist.
     */
    public static void createTable(final SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL(CREATE_STATEMENT);
    }
    
    /**
     * Throws on a null db. It issues no SQL, so the table keeps its current columns whatever the
     * two versions are.
     */
    public static void updateTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (db == null) {
            throw new IllegalArgumentException("db must not null");
        }
    }
}
