/*
 * Keeps process-wide state in plain static fields that any class reads and writes directly.
 * Nothing is saved, so every value returns to its initializer when the process restarts. Two
 * fields are LiveData so screens can observe changes; the rest change silently, and some sit
 * behind getter and setter pairs.
 */
package com.torraro.shopping.core.data.singleton;

import androidx.lifecycle.MutableLiveData;

import com.torraro.shopping.core.data.model.PostAnswerResponse;
import com.torraro.shopping.core.data.model.SaleCondition;
import com.torraro.shopping.core.data.source.local.entity.Address;
import com.torraro.shopping.core.data.source.local.entity.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state. isOnline follows the device's connectivity and lang its language
 * (both kept by the Application); isLogged follows the login.
 */
public class AppSingleton {
    /**
     * Starts true only until App.onCreate reads the real connection state.
     */
    public static boolean isOnline = true;
    /**
     * Replaced by the device language in App.onCreate, so "en" holds only before then.
     */
    public static String lang = "en";
    public static boolean isLogged = false;
    public static String deviceAndroidId = "";
    /**
     * DataRepository.encodePassword uses this as the key when Preferences holds none.
     */
    public static String encryptedPrivateKey = "jffoods";

    /**
     * Final, so observers stay attached for the whole process; setValue must run on the main
     * thread, while postValue works from any thread.
     */
    public static final MutableLiveData<String> appLogo = new MutableLiveData<>();
    /**
     * Starts at 0, so an observer sees 0 before any cart count is set.
     */
    public static final MutableLiveData<Integer> cartCount = new MutableLiveData<>(0);

    public static ArrayList<Address> address = new ArrayList<>();
    public static boolean isAddressChanged = false;
    public static Address curLocation = null;

    public static int deliveryType = 0;
    public static boolean enableDelivery = true;
    public static boolean enableTakeOut = true;
    public static boolean frontCurrencySymbol = true;

    public static boolean isAnswerChange = false;
    public static boolean isBuyNow = false;
    public static SaleCondition[] saleConditions = new SaleCondition[0];
    public static PostAnswerResponse postAnswerResponse = null;

    public static String groupOrderIdInvitation = null;
    public static String invitationTime = null;
    public static String invitationName = null;
    public static List<Product> cartOrderInvitation = new ArrayList<>();

    public static boolean isOpenOrderHistory = false;
    private static boolean openGroupOrder = false;
    private static String taskId = "";
    private static Integer unReadNotification = 0;
    private static List<Product> cartOfGuest = new ArrayList<>();

    public static boolean isOpenOrderHistory() { return isOpenOrderHistory; }

    public static void setOpenOrderHistory(boolean open) { isOpenOrderHistory = open; }

    public static boolean isOpenGroupOrder() { return openGroupOrder; }

    public static void setIsOpenGroupOrder(boolean open) { openGroupOrder = open; }

    public static String getGroupOrderIdInvitation() { return groupOrderIdInvitation; }

    public static String getTaskId() { return taskId; }

    public static void setTaskId(String id) { taskId = id; }

    public static Integer getUnReadNotification() { return unReadNotification; }

    public static void setUnReadNotification(int count) { unReadNotification = count; }

    /**
     * Returns the list itself, not a copy, so changes a caller makes alter the stored cart.
     */
    public static List<Product> getCartOfGuest() { return cartOfGuest; }

    /**
     * Keeps the caller's list by reference, so later changes to that list show here.
     */
    public static void setCartOfGuest(List<Product> cart) { cartOfGuest = cart; }
}
