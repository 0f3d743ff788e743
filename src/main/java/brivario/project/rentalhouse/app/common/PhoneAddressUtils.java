/*
 * Mirrors the app's customers and owners into the device's system contacts. Each person becomes a
 * PhoneModel with a composed display name and a number. The contacts provider is queried by that
 * number to fill in a raw contact id; models whose id is 0 are inserted and the rest are updated
 * in place. Inserts and updates go to the provider through applyBatch in chunks of at most 300
 * models, and a local broadcast is sent when every chunk succeeds. The bulk sync methods do their
 * provider work on a new background thread.
 */
package brivario.project.rentalhouse.app.common;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SearchDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.PhoneModel;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 电话本工具类
 */
public class PhoneAddressUtils {


	/**
	 * 更新所有电话本
	 * @param context
	 */
	public static void updateAllToAddress(Context context){
		// The whole sync runs on a new thread, so the DAO reads and the provider batches stay off
		// the caller's thread. The fixed service numbers go first in the list, then customers,
		// then owners.
		new Thread(() -> {
			List<PhoneModel> phoneModels = addFLJPhone();
			//客户
			List<Customer> customers = SearchDao.searchCustomer(null);
			List<Owner> owners = OwnerDao.getOwners(null,0);
			addFLJPhone();
			//客户和业主
			phoneModels.addAll(getCustomerPhones(customers));
			phoneModels.addAll(getOwnerPhones(owners));

			//从通讯录中根据电话号码   获取联系人id的集合  如果是0就是通讯录不存在，
			phoneModels = getPhoneModelsByPhone(context,phoneModels);
			//操作通讯录
			doOpAddress(context, phoneModels);

		}).start();
	}

	/**
	 * 获取客户的 系统通讯录结构
	 * @param customers 客户
	 * @return 系统通讯录结构
	 */
	private static List<PhoneModel> getCustomerPhones(List<Customer> customers) {
		List<PhoneModel> phoneModels = new ArrayList<>();
		if (customers != null && customers.size() > 0) {
			for (Customer customer : customers) {
				// Display name is "customer-house", with "-room" appended when the room name is
				// non-empty. For example, customer A in house H, room 101, gives "A-H-101". Each
				// customer must have a non-null room, because its fields are read without a check.
				String name = customer.getName() + "-" + customer.room.getHouseName() ;
				if (!TextUtils.isEmpty(customer.room.getRoomName())) {
					name += "-" + customer.room.getRoomName();
				}
				// The phone is passed as both the old and the new number, so the later lookup by
				// old number and the value written to the contact are the same string.
				PhoneModel phoneModel = new PhoneModel(name, customer.getPhone(), customer.getPhone());
				phoneModels.add(phoneModel);
			}
		}
		return phoneModels;
	}

	/**
	 * 获取业主的 系统通讯录结构
	 * @param owners 业主
	 * @return 系统通讯录结构
	 */
	private static List<PhoneModel> getOwnerPhones(List<Owner> owners) {
		List<PhoneModel> phoneModels = new ArrayList<>();
		if (owners != null && owners.size() > 0) {
			for (Owner owner : owners) {
				// Owners get no room part, only an owner suffix, e.g. "B-H-业主".
				String name = owner.getOwnerName() + "-" + owner.getHouseName() + "-业主";
				PhoneModel phoneModel = new PhoneModel(name, owner.getMobleNumber(), owner.getMobleNumber());
				phoneModels.add(phoneModel);
			}
		}
		return phoneModels;
	}

	/**
	 * 根据手机号  获 PhoneModel    从通讯录中根据电话号码   获取联系人id 的集合  如果是0就是通讯录不存在，
	 * @param context
	 * @param phoneModels
	 * @return
	 */
	public static List<PhoneModel> getPhoneModelsByPhone(Context context,List<PhoneModel> phoneModels){
		// A null context falls back to CommonUtils.getContext().
		if (context==null)
			context = CommonUtils.getContext();
		for (int i = 0; i < phoneModels.size(); i++) {
			PhoneModel phoneModel = phoneModels.get(i);
			String phone = phoneModel.getOldNumber();
			if(!TextUtils.isEmpty(phone)) {
				// The selection matches any Data row whose data1 equals the number, whatever its
				// mimetype, as an exact string comparison that includes formatting. Models with an
				// empty old number are not looked up and keep their current contact id.
				Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"}, "data1 =? ", new String[]{phone}, null);
				// If several rows match, each pass overwrites the id, so the model ends up with
				// the last row's raw contact id. If no row matches, the id is left as it was.
				while (cursor.moveToNext()) {
					int setContactId = cursor.getColumnIndex("raw_contact_id");
					long contactId = cursor.getLong(setContactId);
					phoneModel.setContactId(contactId);
 				}
				if(cursor != null) {//数据库使用完毕一定要关闭
					cursor.close();
				}

			}
		}
		return phoneModels;
	}


	/**
	 * 根据raw_contact的contactId
	 * @param context
	 * @param  rawContactIds
	 * @return
	 */
	public static void batchDelContact(Context context,List<Long> rawContactIds){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < rawContactIds.size(); i++) {
			final long rawContactId = rawContactIds.get(i);

			// Each id becomes one delete of a RawContacts row, and all of them are sent in one
			// batch. Failures are only logged; the caller gets no result.
			ContentProviderOperation op = ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,rawContactId)).withYieldAllowed(true).build();
			ops.add(op);
		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 *  添加地址或者更新地址
	 * @param context
	 * @param name  名字
	 * @param houseName 房屋名
	 * @param roomName 房间名
	 * @param oldPhone 旧手机号
	 * @param newPhone 手机号
	 */
	public static void andOrUpdPhoneAddress(Context context,String name,String houseName,String roomName,String oldPhone,String newPhone){
		// Nothing happens when the new phone is empty. The name is composed the same way as for
		// customers in the bulk sync.
		if (!StringUtils.isEmpty(newPhone)) {
			new Thread(() -> {
				//0、拼接一个新的联系人名字。
				String addName = name + "-" + houseName;
				if (!TextUtils.isEmpty(roomName)) {
					addName = addName + "-" + roomName;
				}
				//获取联系人id 通过老号码，此时老号码还没被改编成新号码，所以用的是旧号码
				long contactId = getIdByPhone(context,oldPhone);
				if (contactId==0){   //如果是未查到通讯录信息 则添加新建一个
					addSingleAddress(context,addName,newPhone);
				}else {
					//根据contactid 修改联系人
					updateAddressName(context,contactId,addName,newPhone);
				}
			}).start();
		}
	}
	/**
	 * 添加单个通讯录
	 * @param context
	 * @param addName 联系人姓名
	 * @param newPhone 联系人手机号
	 */
	public static void addSingleAddress(Context context,String addName,String newPhone){
		List<PhoneModel> phoneModels = new ArrayList<>();
		phoneModels.add(new PhoneModel(addName,newPhone,newPhone));
		// Takes the same batch path as the bulk sync: one model, three insert operations. The
		// success flag is ignored.
		addApply(context,phoneModels);
	}

	/**
	 *  根据联系人id 更新通讯录联系人名字，更新通讯录联系人号码
	 * @param context
	 * @param contactId
	 * @param addName  联系人姓名
	 * @param newPhone 联系人新号码
	 */
	public static void updateAddressName(Context context,long contactId,String addName,String newPhone){
		List<PhoneModel> updPhoneModes = new ArrayList();
		updPhoneModes.add(new PhoneModel(contactId,addName,newPhone,newPhone));
		// The given id addresses the name and phone rows to update; the success flag is ignored.
		updApply(context,updPhoneModes);
	}

	/**
	 *  根据联系人手机号来删除通讯录
	 * @param context 上下文
	 * @param delPhone 手机号
	 */
	public static void deleteCustomerContact(Context context,String delPhone){
		//第一步获取raw_contact_id
		List<Long> rawContactIds = getRawContactIds(context,delPhone);
		// 第二步通过raw_contact_id删除系统通讯录。
		batchDelContact(context,rawContactIds);
	}

	/**
	 *  根据系统通讯录电话获取RawContactId
	 *  对于一个通讯录联系人
	 *  ContactId：  _ID或者CONTACT_ID   联系人id
	 *  RawContactsId：  RAW_CONTACT_ID  原始联系人id
	 *  通讯录被分为两张表存储，但是contactId与RawContactsId存在一种的一一对应关系
	 *  这个关系可以用以下方式去理解，一个 ContactId 关联多个 RawContactsId；
	 * @param context
	 * @param delPhone 手机号
	 * @return
	 */
	private static List<Long> getRawContactIds(Context context, String delPhone){
		// Collects every matching raw contact id. One raw contact appears more than once if
		// several of its Data rows hold this value in data1.
		List<Long> rawContactIds = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"}, "data1 =? ", new String[]{delPhone}, null);
		while (cursor.moveToNext()) {
			int setContactId = cursor.getColumnIndex("raw_contact_id");
			long contactId = cursor.getLong(setContactId);
			rawContactIds.add(contactId);
		}
		if(cursor != null) {//数据库使用完毕一定要关闭
			cursor.close();
		}
		return rawContactIds;
	}

	/**
	 * 根据客户手机号获取 电话本的raw_contact_id 为0时说明不存在
	 * @param context
	 * @param common_aPhone 旧号码
	 * @return
	 */
	public static long getIdByPhone(Context context,String common_aPhone){
		// 0 stands for both "no matching row" and "lookup threw", because the catch swallows every
		// exception.
		long contactId = 0;
		try {
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"}, "data1 =? ", new String[]{common_aPhone}, null);
			// Only the first matching row is used, unlike getPhoneModelsByPhone, which keeps the
			// last one.
			if (cursor != null && cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			//无法获取
		}
		return contactId;
	}

	/**
	 * 固定房东利器电话
	 * @return
	 */
	public static List<PhoneModel> addFLJPhone() {
		// Builds a fresh list on each call with four fixed entries that share one name. Old and
		// new numbers are equal, so they go through lookup and insert or update like any other
		// model.
		List<PhoneModel> phoneModels = new ArrayList<>();
		PhoneModel phoneModel = new PhoneModel("房东利器官方客服", "400 555 0100","400 555 0100");
		PhoneModel phoneModel1 = new PhoneModel("房东利器官方客服", "(0000) 5550 0101","(0000) 5550 0101");
		PhoneModel phoneModel2 = new PhoneModel("房东利器官方客服", "(0000) 5550 0102","(0000) 5550 0102");
		PhoneModel phoneModel3 = new PhoneModel("房东利器官方客服", "(0000) 5550 0103","(0000) 5550 0103");
		phoneModels.add(phoneModel);
		phoneModels.add(phoneModel1);
		phoneModels.add(phoneModel2);
		phoneModels.add(phoneModel3);
		return phoneModels;
	}

	/**
	 * 根据房间或者房屋更新 及添加相关成员至通讯录
	 * @param houseOrRoomId
	 * @param isHouseId 输入的是房屋id
	 */
	public static void updateAllToAddressByHouseOrRoom(Context context, String houseOrRoomId, boolean isHouseId){
		// A silent no-op unless the import setting equals 1 and READ_CONTACTS has been granted.
		if (Config.getImportPhone() != 1 || !(XXPermissions.isGranted(context, Manifest.permission.READ_CONTACTS)))
			return;
		// These DAO reads run on the caller's thread before the background thread starts; the
		// lambda captures the resulting lists.
		List<Customer> adds = CustomerDao.getCustomerByHouseOrRoom(houseOrRoomId, isHouseId);
		// For a room id, the room's house id is looked up so that the owners of that house are
		// included.
		String houseId = isHouseId ? houseOrRoomId : RoomDao.getById(houseOrRoomId).getHouseId();
		List<Owner> owners = OwnerDao.getOwnersByHouse(houseId);
		/*
		 * 开启子线程去添加、更新电话本
		 */
		new Thread(() -> {
			List<PhoneModel> phoneModels = new ArrayList<>();
			phoneModels.addAll(getCustomerPhones(adds));
			phoneModels.addAll(getOwnerPhones(owners));
			//从通讯录中根据电话号码   获取联系人id的集合  如果是0就是通讯录不存在，
			phoneModels = getPhoneModelsByPhone(context,phoneModels);
			//操作通讯录
			doOpAddress(context, phoneModels);
		}).start();
	}

	/**
	 * 操作要添加或者更新的PhoneModel
	 * @param context
	 * @param phoneModels
	 */
	static void doOpAddress(Context context,List<PhoneModel> phoneModels){
		/*
		 * 1 根据contactId是否为0 来区分
		 * 0 对应着原来没有的联系人 即需要添加的
		 * 非0 对应着原来有的联系人 即需要更新的
		 */
		List<PhoneModel> addPhoneModes = new ArrayList<>();
		List<PhoneModel> updPhoneModes = new ArrayList<>();
		for (PhoneModel phoneModel : phoneModels) {
			// A contact id of 0 means no matching contact was found, so the model is inserted; any
			// other id is updated.
			if (phoneModel.getContactId() == 0) {
				addPhoneModes.add(phoneModel);
			}else {
				updPhoneModes.add(phoneModel);
			}
		}
		// With 300 models per chunk, an insert batch holds up to 900 operations (three per model)
		// and an update batch up to 600 (two per model).
		List<List<PhoneModel>> addLists = spliceArrays(addPhoneModes, 300);
		List<List<PhoneModel>> updLists = spliceArrays(updPhoneModes, 300);

		int completeCount = 0;
		for (List<PhoneModel> addList : addLists) {
			if (addApply(context, addList)){
				completeCount++;
			}
		}
		for (List<PhoneModel> updList : updLists) {
			if (updApply(context, updList)){
				completeCount++;
			}
		}
		//计算拆分结束的批次是否与原批次数量相同，一致则同步成功
		if (completeCount == (addLists.size() + updLists.size())){
			Intent intent = new Intent(Constants.ContractSyncComplete);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	//区分添加和修改
	//添加
	private static boolean addApply(Context context, List<PhoneModel> addPhoneModes){
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		for (int i = 0; i < addPhoneModes.size(); i++) {
			// The index is taken before the RawContacts insert is added, so it points at this
			// model's insert: model 0 gives 0, model 1 gives 3, and so on. Back references resolve
			// only within one applyBatch call, and chunking whole models keeps each model's three
			// operations together.
			int rawContactIndex = ops.size();
			PhoneModel phoneModel = addPhoneModes.get(i);
			//创建一个空的联系人
			ops.add(getAddStepOne());
			//给空白的联系人添加名称
			ops.add(addNameOP(rawContactIndex,phoneModel));
			// 给空白的联系人添加电话
			ops.add(addPhoneOP(rawContactIndex,phoneModel));
		}
		try {
			// Returns false on either caught exception; any other exception propagates to the
			// caller.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 创建一个空的联系人
	 * @return
	 */
	private static ContentProviderOperation getAddStepOne(){
		// Both account type and account name are null, so the raw contact is not tied to any sync
		// account.
		ContentProviderOperation op = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				// 往RawContacts表中插入一个联系人
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				// 帐户的类型为空时，联系人只保存在手机中
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.withYieldAllowed(true)
				.build();
		return op;
	}
	/**
	 * 给空白的联系人添加名称
	 * @return
	 */
	private static ContentProviderOperation addNameOP(int rawContactIndex, PhoneModel phoneModel){
		// The raw contact id comes from the result of the insert at rawContactIndex. For the name
		// mimetype, data1 is the display name.
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
				///索引获取通讯录联系人id
				withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,rawContactIndex)
				//插入类型
				.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name")
				//插入的值
				.withValue("data1",phoneModel.getName())
				.withYieldAllowed(true).build();
	}
	/**
	 *给空白的联系人添加电话
	 * @return
	 */
	private static ContentProviderOperation addPhoneOP(int rawContactIndex, PhoneModel phoneModel){
		// data2 is Phone.TYPE, and 2 is TYPE_MOBILE. The number written is the new number.
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
				withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,rawContactIndex).
				withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2").
				withValue("data1",phoneModel.getNewNumber()).
				withValue("data2",2)
				.withYieldAllowed(true).
				build();
	}
	/**
	 * 更新
	 * @param context
	 * @param updPhoneModes
	 * @return
	 */
	private static boolean updApply(Context context, List<PhoneModel> updPhoneModes){
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		for (int i = 0; i < updPhoneModes.size(); i++) {
			PhoneModel phoneModel = updPhoneModes.get(i);
			//修改联系人姓名
			ops.add(updNameOp(phoneModel));
			//修改联系人电话
			ops.add(updPhoneOP(phoneModel));
		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 修改联系人姓名
	 * @return
	 */
	private static ContentProviderOperation updNameOp(PhoneModel phoneModel){
		// The selection targets this raw contact's structured-name row. The family name is cleared
		// and the composed name is written to data1, the display name.
		return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection("raw_contact_id =? and mimetype =? ",new String[]{phoneModel.getContactId()+"",ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,"")
				.withValue(ContactsContract.Data.DATA1,phoneModel.getName())
				.withYieldAllowed(true)
				.build();
	}
	/**
	 * 修改联系人电话
	 * @return
	 */
	private static ContentProviderOperation updPhoneOP(PhoneModel phoneModel){
		// Targets this raw contact's phone rows; it sets the new number and mobile type and
		// rewrites the mimetype with the same value.
		return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection("raw_contact_id =? and mimetype =? ",new String[]{phoneModel.getContactId()+"",ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneModel.getNewNumber())
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,2)
				.withYieldAllowed(true)
				.build();
	}


	/**
	 * 将列表拆分成最低批次为1,高为maxSize的单批数据
	 * @param list
	 * @param maxSize 需要拆分的最大批次
	 * @param <T>
	 * @return
	 */
	public static <T> List<List<T>> spliceArrays(List<T> list , int maxSize){
		// Returns null for a null list or a maxSize below 1, so callers must pass valid input. An
		// empty list yields an empty result.
		if (list == null || maxSize < 1) return null; //排除错误状态
		int count = list.size(); //获取数量
		// Ceiling division: 7 items with maxSize 3 gives 7/3 = 2, remainder 1, so 3 batches.
		int size = count % maxSize == 0 ? (count / maxSize) : (count / maxSize) + 1; //获取批次数量
		List<List<T>> listArray = new ArrayList<>();
		for (int index = 0; index < size; index++) {
			int currentSize = 0;
			// Each batch starts at index*maxSize; with 7 items and maxSize 3, batch 2 starts at 6.
			int currentIndex = index * maxSize;
			List<T> cutList = new ArrayList();
			// Stops when the batch is full or the list runs out. In the example, the last batch
			// holds only item 6.
			while (count > currentIndex && currentSize < maxSize){
				cutList.add(list.get(currentIndex));
				currentIndex++;
				currentSize++;
			}
			listArray.add(cutList);
		}
		return listArray;
	}
}
