/*
 * Keeps a local database cache of orders and turns its string-keyed rows into OrderItem objects.
 * getManage hands out one shared instance that wraps an OrderDao, and a static list holds the last
 * full load. Each single-order lookup asks viewCache for one row matching a where clause and
 * copies the same twenty columns into a new OrderItem. The unpaid and paid lookups also read the
 * user's role to pick which phone column to match. Writes go through updateOrder, which inserts or
 * updates by orderId and clears the static list so the next getOrderItems reads the table again.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;

import com.easemob.chatuidemo.DemoApplication;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.db.SQLHelper;
import com.cydanex.translator.utils.PersonalPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单管理
 *
 */

public class OrderManager {

    /**
     * Set to true once getOrderItems has loaded at least one row from the table.
     */
    private boolean userExist = false;


    /**
     * The instance that getManage creates on first use and returns on every later call.
     */
    public static OrderManager orderManager;

    /**
     * Performs all reads and writes on the order table. It is built from the helper's context when
     * the manager is constructed.
     */
    private OrderDao orderDao;

    /**
     * Private, so instances are created only through getManage.
     */
    private OrderManager(SQLHelper dbHelper)
            throws SQLException {

        // orderDao is always null at this point in a new instance, so the DAO is always created
        // here.
        if (orderDao == null)
            orderDao = new OrderDao(dbHelper.getContext());

    }

    /**
     * Lazy singleton. dbHelper is used only on the first call, and later calls return the existing
     * manager whatever helper they pass.
     */
    public static OrderManager getManage(SQLHelper dbHelper)
            throws SQLException {
        if (orderManager == null) {
            orderManager = new OrderManager(dbHelper);
        }
        return orderManager;
    }

    /**
     * Static list shared by every caller. saveOrderList and updateOrderList replace it with the
     * caller's list, updateOrder drops it, and getOrderItems fills it from the database.
     */
    public static ArrayList<OrderItem> orderItems;
    /**
     * Returns the shared list if it holds any items. Otherwise it rebuilds the list from every
     * cached row.
     */
    public ArrayList<OrderItem> getOrderItems() {
        // An empty list does not count as loaded, so while the table is empty each call queries
        // the database again.
        if (orderItems != null && orderItems.size() > 0) {
            return orderItems;
        }
        orderItems = new ArrayList<OrderItem>();
        // listCache returns every cached row as a map from column name to string value.
        List<Map<String, String>> rows = orderDao.listCache();
        if (rows != null && !rows.isEmpty()) {
            userExist = true;
            int count = rows.size();
            for (int i = 0; i < count; i++) {
                OrderItem orderItem = new OrderItem();
                orderItem.setOrderId(rows.get(i).get("orderId"));
                orderItem.setCreateTime(rows.get(i).get("createTime"));
                orderItem.setUpdateTime(rows.get(i).get("updateTime"));
                orderItem.setOfferUserId(rows.get(i).get("offerUserId"));
                orderItem.setReceiveUserId(rows.get(i).get("receiveUserId"));
                orderItem.setStatus(rows.get(i).get("status"));
                orderItem.setOrderType(rows.get(i).get("orderType"));
                orderItem.setDuration(rows.get(i).get("duration"));
                orderItem.setOrderState(rows.get(i).get("orderState"));
                orderItem.setScore(rows.get(i).get("score"));
                orderItem.setStartTime(rows.get(i).get("startTime"));
                orderItem.setOrderNo(rows.get(i).get("orderNo"));
                // Unlike the single-order lookups, this load parses languageId and price with no
                // emptiness check. Every row must therefore hold numeric text in both columns, or
                // parseInt and parseDouble throw.
                orderItem.setLan_code(Integer.parseInt(rows.get(i).get("languageId")));
                orderItem.setThumbnail_url(rows.get(i).get("receiveImgUrl"));
                orderItem.setOffer_name(rows.get(i).get("offerNickName"));
                orderItem.setTranslator_name(rows.get(i).get("receiveNickName"));
                orderItem.setOfferUserPhone(rows.get(i).get("offerUserPhone"));
                orderItem.setReceiveUserPhone(rows.get(i).get("receiveUserPhone"));
                orderItem.setPayType(rows.get(i).get("payType"));
                orderItem.setPrice(Double.parseDouble(rows.get(i).get("price")));
                orderItems.add(orderItem);
            }
            return orderItems;
        } else {
            // When there are no rows, an empty list is stored and returned rather than null.
            return orderItems;
        }
    }

    /**
     * Returns the cached order with this order number, or null when the number is empty or no row
     * matches.
     */
    public OrderItem getOrderByOrderNo(String orderNo) {
        OrderItem orderItem = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String[] whereValue = {orderNo};
            Map<String, String> row = orderDao.viewCache("orderNo=?", whereValue);
            if (row != null && !row.isEmpty()) {
                orderItem = new OrderItem();
                orderItem.setOrderId(row.get("orderId"));
                orderItem.setCreateTime(row.get("createTime"));
                orderItem.setUpdateTime(row.get("updateTime"));
                orderItem.setOfferUserId(row.get("offerUserId"));
                orderItem.setReceiveUserId(row.get("receiveUserId"));
                orderItem.setStatus(row.get("status"));
                orderItem.setOrderType(row.get("orderType"));
                orderItem.setDuration(row.get("duration"));
                orderItem.setOrderState(row.get("orderState"));
                orderItem.setScore(row.get("score"));
                orderItem.setStartTime(row.get("startTime"));
                orderItem.setOrderNo(row.get("orderNo"));
                // When languageId is empty, lan_code keeps the OrderItem default instead of
                // failing to parse. Price is handled the same way below.
                if(!TextUtils.isEmpty(row.get("languageId")))
                orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
                orderItem.setThumbnail_url(row.get("receiveImgUrl"));
                orderItem.setOffer_name(row.get("offerNickName"));
                orderItem.setTranslator_name(row.get("receiveNickName"));
                orderItem.setOfferUserPhone(row.get("offerUserPhone"));
                orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
                orderItem.setPayType(row.get("payType"));
                if(!TextUtils.isEmpty(row.get("price")))
                orderItem.setPrice(Double.parseDouble(row.get("price")));
            }
        }
        return orderItem;
    }
    /**
     * Looks up the single cached order whose offering user has this phone. An empty phone or no
     * matching row returns null.
     */
    public OrderItem getOrderByOfferPhone(String phoneNo) {
        OrderItem orderItem = null;
        if (!TextUtils.isEmpty(phoneNo)) {
            String[] whereValue = {phoneNo};
            Map<String, String> row = orderDao.viewCache("offerUserPhone=?", whereValue);
            if (row != null && !row.isEmpty()) {
                orderItem = new OrderItem();
                orderItem.setOrderId(row.get("orderId"));
                orderItem.setCreateTime(row.get("createTime"));
                orderItem.setUpdateTime(row.get("updateTime"));
                orderItem.setOfferUserId(row.get("offerUserId"));
                orderItem.setReceiveUserId(row.get("receiveUserId"));
                orderItem.setStatus(row.get("status"));
                orderItem.setOrderType(row.get("orderType"));
                orderItem.setDuration(row.get("duration"));
                orderItem.setOrderState(row.get("orderState"));
                orderItem.setScore(row.get("score"));
                orderItem.setStartTime(row.get("startTime"));
                orderItem.setOrderNo(row.get("orderNo"));
                if(!TextUtils.isEmpty(row.get("languageId")))
                    orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
                orderItem.setThumbnail_url(row.get("receiveImgUrl"));
                orderItem.setOffer_name(row.get("offerNickName"));
                orderItem.setTranslator_name(row.get("receiveNickName"));
                orderItem.setOfferUserPhone(row.get("offerUserPhone"));
                orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
                orderItem.setPayType(row.get("payType"));
                if(!TextUtils.isEmpty(row.get("price")))
                    orderItem.setPrice(Double.parseDouble(row.get("price")));
            }
        }
        return orderItem;
    }
    /**
     * Matches on the receiving user's phone. Unlike the offer-phone lookup, it parses languageId
     * and price without guards, so both columns must be numeric.
     */
    public OrderItem getOrderByReceiverPhone(String receiverPhone) {
        OrderItem orderItem = null;
        if (!TextUtils.isEmpty(receiverPhone)) {
            String[] whereValue = {receiverPhone};
            Map<String, String> row = orderDao.viewCache("receiveUserPhone=?", whereValue);
            if (row != null && !row.isEmpty()) {
                orderItem = new OrderItem();
                orderItem.setOrderId(row.get("orderId"));
                orderItem.setCreateTime(row.get("createTime"));
                orderItem.setUpdateTime(row.get("updateTime"));
                orderItem.setOfferUserId(row.get("offerUserId"));
                orderItem.setReceiveUserId(row.get("receiveUserId"));
                orderItem.setStatus(row.get("status"));
                orderItem.setOrderType(row.get("orderType"));
                orderItem.setDuration(row.get("duration"));
                orderItem.setOrderState(row.get("orderState"));
                orderItem.setScore(row.get("score"));
                orderItem.setStartTime(row.get("startTime"));
                orderItem.setOrderNo(row.get("orderNo"));
                orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
                orderItem.setThumbnail_url(row.get("receiveImgUrl"));
                orderItem.setOffer_name(row.get("offerNickName"));
                orderItem.setTranslator_name(row.get("receiveNickName"));
                orderItem.setOfferUserPhone(row.get("offerUserPhone"));
                orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
                orderItem.setPayType(row.get("payType"));
                orderItem.setPrice(Double.parseDouble(row.get("price")));
            }
        }
        return orderItem;
    }
    /**
     * Looks up by numeric orderId. Zero or negative ids skip the query and return null.
     */
    public OrderItem getOrderById(int itemId) {
        OrderItem orderItem = null;
        if (itemId > 0) {
            // The id is bound as text, for example 42 becomes {"42"} for "orderId=?".
            String[] whereValue = {String.valueOf(itemId)};
            Map<String, String> row = orderDao.viewCache("orderId=?", whereValue);

            if (!row.isEmpty()) {
                orderItem = new OrderItem();
                orderItem.setOrderId(row.get("orderId"));
                orderItem.setCreateTime(row.get("createTime"));
                orderItem.setUpdateTime(row.get("updateTime"));
                orderItem.setOfferUserId(row.get("offerUserId"));
                orderItem.setReceiveUserId(row.get("receiveUserId"));
                orderItem.setStatus(row.get("status"));
                orderItem.setOrderType(row.get("orderType"));
                orderItem.setDuration(row.get("duration"));
                orderItem.setOrderState(row.get("orderState"));
                orderItem.setScore(row.get("score"));
                orderItem.setStartTime(row.get("startTime"));
                orderItem.setOrderNo(row.get("orderNo"));
                orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
                orderItem.setThumbnail_url(row.get("receiveImgUrl"));
                orderItem.setOffer_name(row.get("offerNickName"));
                orderItem.setTranslator_name(row.get("receiveNickName"));
                orderItem.setOfferUserPhone(row.get("offerUserPhone"));
                orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
                orderItem.setPayType(row.get("payType"));
                orderItem.setPrice(Double.parseDouble(row.get("price")));
            }
        }
        return orderItem;
    }
    /**
     * Parses the id and delegates to the int overload. A null or non-numeric id, and any exception
     * inside the lookup, is printed and gives null. updateOrder relies on that null to choose
     * between insert and update.
     */
    public OrderItem getOrderById(String itemId) {
        OrderItem orderItem = null;
        try{
            orderItem = getOrderById(Integer.parseInt(itemId));
        }catch (Exception e){
            e.printStackTrace();
        }
        return orderItem;
    }

    /**
     * Finds an unpaid order with status "0" for this phone. The phone column depends on the stored
     * role.
     */
    public OrderItem getUnPayOrderByPhone(String phone) {
        OrderItem orderItem = null;
        if(!TextUtils.isEmpty(phone)){
            String phoneNo="receiveUserPhone";
            // Role "1" matches the phone against offerUserPhone. Any other role matches it against
            // receiveUserPhone.
            if(PersonalPreference.getInstance(DemoApplication.getInstance()).getRole().equals("1")){
                phoneNo="offerUserPhone";
            }
            // The bind values line up with the three placeholders below: the unpaid state
            // constant, the phone, then status "0".
            String[] whereValue = {Config.ORDER_STATE_UNPAY_,phone,"0"};
            // Only a fixed column name is concatenated into the SQL, and the phone is passed as a
            // bound argument. With role "1" and phone p, the clause is "orderState=? AND
            // offerUserPhone=? AND status =?" with {ORDER_STATE_UNPAY_, p, "0"}.
            String where="orderState=? AND "+phoneNo+"=? AND status =?";

            Map<String, String> row = orderDao.viewCache(where, whereValue);
            // The status test repeats the filter on the Java side. The query already requires
            // status "0", so no row with "-1" reaches here.
            if (!row.isEmpty()&&!row.get("status").equals("-1")) {
                orderItem = new OrderItem();
                orderItem.setOrderId(row.get("orderId"));
                orderItem.setCreateTime(row.get("createTime"));
                orderItem.setUpdateTime(row.get("updateTime"));
                orderItem.setOfferUserId(row.get("offerUserId"));
                orderItem.setReceiveUserId(row.get("receiveUserId"));
                orderItem.setStatus(row.get("status"));
                orderItem.setOrderType(row.get("orderType"));
                orderItem.setDuration(row.get("duration"));
                orderItem.setOrderState(row.get("orderState"));
                orderItem.setScore(row.get("score"));
                orderItem.setStartTime(row.get("startTime"));
                orderItem.setOrderNo(row.get("orderNo"));
                if(!TextUtils.isEmpty(row.get("languageId")))
                orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
                orderItem.setThumbnail_url(row.get("receiveImgUrl"));
                orderItem.setOffer_name(row.get("offerNickName"));
                orderItem.setTranslator_name(row.get("receiveNickName"));
                orderItem.setOfferUserPhone(row.get("offerUserPhone"));
                orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
                orderItem.setPayType(row.get("payType"));
                if(!TextUtils.isEmpty(row.get("price")))
                    orderItem.setPrice(Double.parseDouble(row.get("price")));
            }
        }
            return orderItem;
    }
    /**
     * Finds an order in orderState 3 for this phone whose status is not "-1", using the same
     * role-based column choice as getUnPayOrderByPhone.
     */
    public OrderItem getPayedOrderByPhone(String phone) {
        OrderItem orderItem = null;
        if(!TextUtils.isEmpty(phone)){
            String phoneNo="receiveUserPhone";
            if(PersonalPreference.getInstance(DemoApplication.getInstance()).getRole().equals("1")){
                phoneNo="offerUserPhone";
            }
            // Uses the paid-state constant, and excludes status "-1" instead of requiring "0".
            String[] whereValue = {Config.ORDER_STATE_PAYED_,phone,"-1"};
            // In SQLite, IS NOT compares NULL like an ordinary value, so a row whose status is
            // NULL also satisfies "status IS NOT '-1'".
            String where="orderState=? AND "+phoneNo+"=? AND status IS NOT ?";

            Map<String, String> row = orderDao.viewCache(where, whereValue);
            if (!row.isEmpty()&&!row.get("status").equals("-1")) {
                orderItem = new OrderItem();
                orderItem.setOrderId(row.get("orderId"));
                orderItem.setCreateTime(row.get("createTime"));
                orderItem.setUpdateTime(row.get("updateTime"));
                orderItem.setOfferUserId(row.get("offerUserId"));
                orderItem.setReceiveUserId(row.get("receiveUserId"));
                orderItem.setStatus(row.get("status"));
                orderItem.setOrderType(row.get("orderType"));
                orderItem.setDuration(row.get("duration"));
                orderItem.setOrderState(row.get("orderState"));
                orderItem.setScore(row.get("score"));
                orderItem.setStartTime(row.get("startTime"));
                orderItem.setOrderNo(row.get("orderNo"));
                if(!TextUtils.isEmpty(row.get("languageId")))
                    orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
                orderItem.setThumbnail_url(row.get("receiveImgUrl"));
                orderItem.setOffer_name(row.get("offerNickName"));
                orderItem.setTranslator_name(row.get("receiveNickName"));
                orderItem.setOfferUserPhone(row.get("offerUserPhone"));
                orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
                orderItem.setPayType(row.get("payType"));
                if(!TextUtils.isEmpty(row.get("price")))
                    orderItem.setPrice(Double.parseDouble(row.get("price")));
            }
        }
        return orderItem;
    }
    /**
     * Returns an unpaid order with status "0" for any phone, or null. If several rows match,
     * viewCache returns only one of them.
     */
    public OrderItem getUnPayOrder() {
        // The same state and status filter as getUnPayOrderByPhone, without the phone column.
        String[] whereValue = {Config.ORDER_STATE_UNPAY_,"0"};
        String where="orderState=? AND status=?";
        Map<String, String> row = orderDao.viewCache(where, whereValue);
        OrderItem orderItem = null;
        if (!row.isEmpty() && !row.get("status").equals("-1")) {
            orderItem = new OrderItem();
            orderItem.setOrderId(row.get("orderId"));
            orderItem.setCreateTime(row.get("createTime"));
            orderItem.setUpdateTime(row.get("updateTime"));
            orderItem.setOfferUserId(row.get("offerUserId"));
            orderItem.setReceiveUserId(row.get("receiveUserId"));
            orderItem.setStatus(row.get("status"));
            orderItem.setOrderType(row.get("orderType"));
            orderItem.setDuration(row.get("duration"));
            orderItem.setOrderState(row.get("orderState"));
            orderItem.setScore(row.get("score"));
            orderItem.setStartTime(row.get("startTime"));
            orderItem.setOrderNo(row.get("orderNo"));
            if(!TextUtils.isEmpty(row.get("languageId")))
                orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
            orderItem.setThumbnail_url(row.get("receiveImgUrl"));
            orderItem.setOffer_name(row.get("offerNickName"));
            orderItem.setTranslator_name(row.get("receiveNickName"));
            orderItem.setOfferUserPhone(row.get("offerUserPhone"));
            orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
            orderItem.setPayType(row.get("payType"));
            if(!TextUtils.isEmpty(row.get("price")))
                orderItem.setPrice(Double.parseDouble(row.get("price")));
        }
        return orderItem;
    }
    /**
     * Returns a paid-state order whose status is not "-1", for any user, or null.
     */
    public OrderItem getUnCompleteOrder() {
        String[] whereValue = {Config.ORDER_STATE_PAYED_,"-1"};
        // Matches the filter in getPayedOrderByPhone, without the phone column.
        String where="orderState=? AND status IS NOT ?";
        Map<String, String> row = orderDao.viewCache(where, whereValue);
        OrderItem orderItem = null;
        if (!row.isEmpty() && !row.get("status").equals("-1")) {
            orderItem = new OrderItem();
            orderItem.setOrderId(row.get("orderId"));
            orderItem.setCreateTime(row.get("createTime"));
            orderItem.setUpdateTime(row.get("updateTime"));
            orderItem.setOfferUserId(row.get("offerUserId"));
            orderItem.setReceiveUserId(row.get("receiveUserId"));
            orderItem.setStatus(row.get("status"));
            orderItem.setOrderType(row.get("orderType"));
            orderItem.setDuration(row.get("duration"));
            orderItem.setOrderState(row.get("orderState"));
            orderItem.setScore(row.get("score"));
            orderItem.setStartTime(row.get("startTime"));
            orderItem.setOrderNo(row.get("orderNo"));
            if(!TextUtils.isEmpty(row.get("languageId")))
                orderItem.setLan_code(Integer.parseInt(row.get("languageId")));
            orderItem.setThumbnail_url(row.get("receiveImgUrl"));
            orderItem.setOffer_name(row.get("offerNickName"));
            orderItem.setTranslator_name(row.get("receiveNickName"));
            orderItem.setOfferUserPhone(row.get("offerUserPhone"));
            orderItem.setReceiveUserPhone(row.get("receiveUserPhone"));
            orderItem.setPayType(row.get("payType"));
            if(!TextUtils.isEmpty(row.get("price")))
                orderItem.setPrice(Double.parseDouble(row.get("price")));
        }
        return orderItem;
    }


    /**
     * orders must be non-null. The same list object becomes the shared cache, so later changes the
     * caller makes to it show through getOrderItems.
     */
    public void saveOrderList(ArrayList<OrderItem> orders) {
        orderItems = orders;
        // Appends each order with addCache. Unlike updateOrderList, nothing is deleted first, so
        // existing rows stay in the table.
        for (int i = 0; i < orders.size(); i++) {
            OrderItem orderItem = orders.get(i);
            orderDao.addCache(orderItem);
        }
    }

    /**
     * Replaces the whole cached table with the given orders.
     */
    public void updateOrderList(ArrayList<OrderItem> orders) {
        // A null or empty list returns early, so the table and the shared list keep their old
        // contents.
        if (orders == null || orders.isEmpty()) {
            return;
        }
        // A null where clause with null arguments is passed to delete every cached row before
        // rewriting.
        orderDao.deleteCache(null, null);
        for (int i = 0; i < orders.size(); i++) {
            // The table was just emptied, so the first item with a given orderId goes down the
            // insert path. A later item with the same orderId finds that row and updates it
            // instead.
            updateOrder(orders.get(i));
        }
        // Assigned after the loop because each updateOrder call sets orderItems to null. The
        // caller's list object becomes the shared cache.
        orderItems=orders;

    }


    /**
     * Upsert keyed on orderId. It inserts when no cached row has that id and otherwise overwrites
     * all columns of the matching row. The shared list is dropped, so getOrderItems reads the
     * table again.
     */
    public void updateOrder(OrderItem orderItem) {
        // These values are used only on the update path. The insert path hands the OrderItem
        // itself to addCache.
        ContentValues values = new ContentValues();
        values.put("orderId", orderItem.getOrderId());
        values.put("createTime", orderItem.getCreateTime());
        values.put("updateTime", orderItem.getUpdateTime());
        values.put("offerUserId", orderItem.getOfferUserId());
        values.put("receiveUserId", orderItem.getReceiveUserId());
        values.put("status", orderItem.getStatus());
        values.put("orderType", orderItem.getOrderType());
        values.put("duration", orderItem.getDuration());
        values.put("orderState", orderItem.getOrderState());
        values.put("score", orderItem.getScore());
        values.put("startTime", orderItem.getStartTime());
        values.put("orderNo", orderItem.getOrderNo());
        // lan_code is stored as text, for example 5 becomes "5". This is the form the lookups
        // later parse with Integer.parseInt.
        values.put("languageId", "" + orderItem.getLan_code());
        values.put("receiveImgUrl", orderItem.getThumbnail_url());
        values.put("offerNickName", orderItem.getOffer_name());
        values.put("receiveNickName", orderItem.getTranslator_name());
        values.put("offerUserPhone", orderItem.getOfferUserPhone());
        values.put("receiveUserPhone", orderItem.getReceiveUserPhone());
        values.put("payType", orderItem.getPayType());
        values.put("price", orderItem.getPrice());
        String[] whereValue = {orderItem.getOrderId()};
        // The existence check goes through the String overload of getOrderById. A non-numeric
        // orderId therefore makes it return null, and this item is inserted.
        OrderItem order= getOrderById(orderItem.getOrderId());

        if (order== null) {
            orderDao.addCache(orderItem);
        } else {
            // Overwrites every listed column of the row whose orderId equals this item's id.
            orderDao.updateCache(values, "orderId=?", whereValue);
        }
        // Cleared after every write, so the next getOrderItems reloads from the table.
        orderItems = null;
    }
}
