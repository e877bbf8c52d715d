/*
 * Answers the Flutter method channel "android_key_attest" by turning a 32-byte challenge into a
 * byte proof, with each failure mapped to a fixed error code. For "attest", the handler (on a
 * background task queue) calls createProof. createProof creates a P-256 signing key in
 * AndroidKeyStore, attested over the challenge, and reads its certificate chain. It then signs the
 * challenge and packs chain and signature into one length-prefixed blob. Each call reuses a single
 * alias, so proof creation is serialized and the entry is removed afterwards.
 */
package com.calledor.core

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * Generic Android Keystore Key Attestation proof-carrier channel. The payload is an attestation
 * key generated per attempt over the supplied challenge and deleted in a finally block.
 */
object AndroidKeyAttestChannel {
    /**
     * Private marker exceptions let the handler tell oversize and missing-attestation failures
     * apart from other errors.
     */
    private class ProofTooLarge : Exception()
    private class NoAttestation : Exception()

    fun register(messenger: BinaryMessenger) {
        MethodChannel(
            messenger,
            "android_key_attest",
            StandardMethodCodec.INSTANCE,
            messenger.makeBackgroundTaskQueue(),
        ).setMethodCallHandler { call, result ->
            if (call.method != "attest") {
                result.notImplemented()
                return@setMethodCallHandler
            }
            // A null argument, a non-ByteArray argument or any length other than 32 is rejected
            // before touching the keystore.
            val challenge = call.arguments as? ByteArray
            if (challenge == null || challenge.size != 32) {
                result.error("invalid_argument", null, null)
                return@setMethodCallHandler
            }
            try {
                result.success(createProof(challenge))
            } catch (large: ProofTooLarge) {
                result.error("too_large", null, null)
            } catch (attestation: NoAttestation) {
                result.error("unavailable", null, null)
            } catch (e: Exception) {
                result.error("failed", null, null)
            }
        }
    }

    /**
     * Concurrent calls would otherwise overwrite or delete each other's key under the shared
     * ALIAS.
     */
    @Synchronized
    private fun createProof(challenge: ByteArray): ByteArray {
        // AndroidKeyStore must be loaded before use.
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        try {
            val spec = KeyGenParameterSpec.Builder(
                ALIAS,
                KeyProperties.PURPOSE_SIGN,
            )
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(challenge)
                .build()
            val generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC,
                "AndroidKeyStore",
            )
            generator.initialize(spec)
            val keyPair = generator.generateKeyPair()
            val chain = store.getCertificateChain(ALIAS) ?: throw NoAttestation()
            // A chain needs at least the leaf plus one issuer, and the count must fit the single
            // count byte.
            if (chain.size < 2) throw NoAttestation()
            if (chain.size > 8) throw ProofTooLarge()
            val signature = Signature.getInstance("SHA256withECDSA").run {
                initSign(keyPair.private)
                update(challenge)
                sign()
            }

            // The layout is one count byte, then each certificate as a big-endian 2-byte length
            // plus DER, then a 1-byte signature length plus the signature.
            val jws = ByteArrayOutputStream()
            DataOutputStream(jws).use { out ->
                out.writeByte(chain.size)
                for (certificate in chain) {
                    val der = certificate.encoded
                    // This caps the certificates at 16384 bytes including their 2-byte prefix. For
                    // example, with 16000 bytes written, a DER of up to 382 bytes is accepted.
                    if (der.size > 16382 - jws.size()) throw ProofTooLarge()
                    out.writeShort(der.size)
                    out.write(der)
                }
                // The whole proof must fit in 16 KiB.
                if (jws.size() + 1 + signature.size > 16 * 1024) throw ProofTooLarge()
                out.writeByte(signature.size)
                out.write(signature)
            }
            return jws.toByteArray()
        } finally {
            // This runs on success and failure alike, so the next call starts without an entry
            // under ALIAS.
            store.deleteEntry(ALIAS)
        }
    }

    private const val ALIAS = "mt.android_key_attest.pilot.v1"
}
