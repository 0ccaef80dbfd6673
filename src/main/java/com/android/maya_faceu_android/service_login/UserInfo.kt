/*
 * Holds a user's profile as a Parcelable, with Parcelize generating the parcel code from the
 * constructor properties. Equality and hashing use only a subset of the fields.
 */
package com.android.maya_faceu_android.service_login

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class UserInfo(
    var id: Long,// 用户 id
    var name: String, // 用户名称
    private var avatar: String, // 用户头像地址
    private var avatarUri: String,
    private var description: String,// 用户描述
    var gender: Int,// 性别
    private var imUid: Long,// 用户 IM uid
    private var age: Long,
    private var nickName: String, // 用户昵称
    private var userAccount: String,// 用户账号名
    private var allowChangeAccount: Int
) : Parcelable {

    /**
     * Placeholder profile: ids and age are -1, strings are empty, gender is 0 and
     * allowChangeAccount is 1.
     */
    private constructor() : this(-1, "", "", "", "", 0, -1, -1, "", "", 1)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        with(other as UserInfo) {
            // Only id, name, avatar, gender, imUid and age are compared, so two users differing
            // just in nickname, account, avatarUri, description or allowChangeAccount are equal.
            if (id != this@UserInfo.id || name != this@UserInfo.name || avatar != this@UserInfo.avatar
                || gender != this@UserInfo.gender || imUid != this@UserInfo.imUid || age != this@UserInfo.age
            ) return false
            return true
        }
    }

    override fun hashCode(): Int {
        // Hashes the same six fields that equals compares, so equal users hash alike. Long fields
        // are cut by toInt, so an id of 4294967301 (2^32 + 5) contributes 5.
        var result = id.toInt()
        result = 31 * result + name.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + gender.hashCode()
        result = 31 * 31 * result + imUid.toInt()
        result = 31 * result + age.toInt() * 31
        return result
    }

    override fun toString(): String {
        // Prints account and nickname, which equals ignores, but leaves out avatar and imUid.
        return "MayaUserInfo(id=$id, name='$name', account=$userAccount, nickname=$nickName)"
    }
}
