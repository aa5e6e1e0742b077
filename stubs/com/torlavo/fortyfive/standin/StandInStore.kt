/*
 * STAND-IN: the in-memory store of the stand-in API server (see StandInServer.kt). Users and their
 * tokens, and for each user named tables of JSON records with increasing ids. Handlers run one at
 * a time (the server synchronizes on the store). Tests reach into it directly, e.g. to grant an
 * entitlement or to mark an order paid, which no request to the stand-in can do.
 */
package com.torlavo.fortyfive.standin

import java.util.UUID
import kotlin.random.Random
import org.json.JSONObject

class StandInStore {
    class User(
        val id: Int,
        val name: String,
        val phone: String,
        val password: String,
        val role: String = "member",
    ) {
        var verified = false
        val entitlements = linkedSetOf<String>()
        val tables = mutableMapOf<String, MutableList<JSONObject>>()
        var nextId = 1

        fun table(name: String): MutableList<JSONObject> = tables.getOrPut(name) { mutableListOf() }

        /** Adds the record under a new id and returns it. */
        fun insert(table: String, record: JSONObject): JSONObject {
            record.put("id", nextId++)
            table(table).add(record)
            return record
        }

        fun find(table: String, id: Int): JSONObject? = table(table).firstOrNull { it.optInt("id") == id }

        fun json(): JSONObject = JSONObject()
            .put("name", name)
            .put("phone", phone)
            .put("role", role)
            .put("is_verified", if (verified) 1 else 0)
    }

    val users = mutableListOf<User>()
    /** Data every user shares (the course catalogue, …), by name. */
    val catalogue = mutableMapOf<String, MutableList<JSONObject>>()
    private val tokens = mutableMapOf<String, User>()
    /** The last SMS code "sent" to each phone (the SMS service is a stand-in too). */
    val smsCodes = mutableMapOf<String, String>()

    fun userByToken(token: String): User? = tokens[token]

    fun userByPhone(phone: String): User? = users.firstOrNull { it.phone == phone }

    fun signIn(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user }

    fun addUser(name: String, phone: String, password: String): User =
        User(users.size + 1, name, phone, password).also { users += it }

    fun sendCode(phone: String): String = "%06d".format(Random.nextInt(1_000_000)).also { smsCodes[phone] = it }
}
