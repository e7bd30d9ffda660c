package com.hcs.uclient.utils

import android.content.Context
import android.provider.ContactsContract
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList

/** Reads the phone's address book (needs READ_CONTACTS). */
object ReadAddressBook {
    /**
     * The contacts with a mainland mobile number (11 digits, "+86"/spaces/dashes dropped), one per
     * number, those whose name holds [keyword] (all when empty), leaving out [excludeTelephone] (the
     * user's own); null when the address book can't be read.
     */
    @JvmStatic
    fun getNewAddress(context: Context, keyword: String?, excludeTelephone: String?): List<TaxJgjAddrList?>? {
        val cursor = try {
            context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null)
        } catch (e: SecurityException) {
            null
        } ?: return null
        val result = LinkedHashMap<String, TaxJgjAddrList>()
        cursor.use {
            while (it.moveToNext()) {
                val name = it.getString(0)?.trim().orEmpty()
                val phone = it.getString(1).orEmpty().replace(Regex("[\\s-]"), "").removePrefix("+86").removePrefix("0086")
                if (!Regex("^1\\d{10}$").matches(phone) || phone == excludeTelephone || result.containsKey(phone)) continue
                if (!keyword.isNullOrEmpty() && !name.contains(keyword)) continue
                result[phone] = TaxJgjAddrList().apply {
                    real_name = name.ifEmpty { phone }
                    telephone = phone
                }
            }
        }
        return result.values.toList()
    }
}
