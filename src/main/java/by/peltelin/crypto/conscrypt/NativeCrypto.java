/*
 * Emulates part of an OpenSSL-style native API in plain Java: native pointers are long handles
 * into a shared map of Java objects, issued by ref and resolved by get with a type check.
 * Certificate stacks, verify parameters, stores and store contexts are linked through these
 * handles. X509_verify_cert builds a chain from the context's certificate to a store certificate,
 * hands it to the JDK PKIX validator and maps any failure reason to an X509_V_ERR code. A context
 * must go through X509_STORE_CTX_init before verification, and the chain it yields lives until the
 * context is cleaned up, reinitialised or freed. The remaining native members throw the exception
 * built by noLibrary.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.PKCS11SlotInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the JNI bridge to the Av OpenSSL fork (native library "conscrypt"), which is not
 * available. Native references are handles of a table of Java objects. The X509 store / verify
 * family and the free calls work on the JDK's own X.509 and PKIX classes; every other member
 * throws {@link UnsupportedOperationException}.
 */
public final class NativeCrypto {

    /**
     * Handle table shared by all callers; ConcurrentHashMap rejects null values, so ref(null)
     * throws NullPointerException.
     */
    private static final Map<Long, Object> refs = new ConcurrentHashMap<>();
    /**
     * Handles start at 0x1000 and only grow, so 0 is never issued and serves as the "none" value
     * for the chain and untrusted-stack arguments; a freed handle is not reused.
     */
    private static final AtomicLong nextRef = new AtomicLong(0x1000);

    // X509_V_ERR_* codes
    private static final int X509_V_OK = 0;
    /**
     * Values stored in StoreCtx.error; any other code reaches the default branch of
     * X509_verify_cert_error_string.
     */
    private static final int X509_V_ERR_UNSPECIFIED = 1;
    private static final int X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT = 2;
    private static final int X509_V_ERR_UNABLE_TO_GET_CRL = 3;
    private static final int X509_V_ERR_CERT_SIGNATURE_FAILURE = 7;
    private static final int X509_V_ERR_CERT_NOT_YET_VALID = 9;
    private static final int X509_V_ERR_CERT_HAS_EXPIRED = 10;
    private static final int X509_V_ERR_CRL_NOT_YET_VALID = 11;
    private static final int X509_V_ERR_CRL_HAS_EXPIRED = 12;
    private static final int X509_V_ERR_CERT_CHAIN_TOO_LONG = 22;
    private static final int X509_V_ERR_CERT_REVOKED = 23;
    private static final int X509_V_ERR_INVALID_CA = 24;
    private static final int X509_V_ERR_PATH_LENGTH_EXCEEDED = 25;
    private static final int X509_V_ERR_KEYUSAGE_NO_CERTSIGN = 32;

    // X509_V_FLAG_*
    private static final long CRL_CHECK = 0x4, CRL_CHECK_ALL = 0x8;
    /**
     * Only these five bits change X509_verify_cert; other bits set through
     * X509_VERIFY_PARAM_set_flags are kept but ignored, and CRL_CHECK_ALL has no effect without
     * CRL_CHECK.
     */
    private static final long EXPLICIT_POLICY = 0x100, INHIBIT_ANY = 0x200, INHIBIT_MAP = 0x400;

    /**
     * depth -1 means no length limit, a null time means the current time at verification, and an
     * empty policy set leaves PKIX's initial policies at their default.
     */
    private static final class VerifyParam {
        long flags;
        int depth = -1;
        Date time;
        final Set<String> policies = new HashSet<>();
    }

    /**
     * certs are the trust anchor candidates searched by issuerOf and crls feed the CRL check;
     * param starts as a private default until X509_STORE_set1_param replaces it with a shared one.
     */
    private static final class Store {
        final List<X509Certificate> certs = new ArrayList<>();
        final List<X509CRL> crls = new ArrayList<>();
        VerifyParam param = new VerifyParam();
    }

    /**
     * untrusted holds certificate objects copied out of the caller's stack at init; chain is a
     * stack handle owned by this context, or 0 when none is built.
     */
    private static final class StoreCtx {
        Store store;
        X509Certificate cert;
        List<X509Certificate> untrusted;
        int error;
        long chain;
    }

    private NativeCrypto() {
    }

    /**
     * Returns rather than throws so callers write throw noLibrary(), which also satisfies the
     * compiler in members that return a value.
     */
    public static UnsupportedOperationException noLibrary() {
        return new UnsupportedOperationException("native library \"conscrypt\" (Av OpenSSL) is not available");
    }

    /**
     * The same object may sit under several handles, as X509_dup does, and each handle must be
     * freed separately.
     */
    static long ref(Object o) {
        long ref = nextRef.getAndIncrement();
        refs.put(ref, o);
        return ref;
    }

    /**
     * An unknown or freed handle yields null from the map, which fails isInstance, so it throws
     * IllegalStateException just like a handle of the wrong type.
     */
    static <T> T get(long ref, Class<T> type) {
        Object o = refs.get(ref);
        if (!type.isInstance(o)) {
            throw new IllegalStateException("invalid native reference " + ref);
        }
        return type.cast(o);
    }

    /**
     * Only drops the handle: the object stays reachable through any other handle or owner, and
     * freeing an unknown or already freed handle does nothing.
     */
    private static void free(long ref) {
        refs.remove(ref);
    }

    /**
     * Returns the handle unchanged, without checking that it is live.
     */
    public static long DUMMY_touch(long ref) { return ref; }

    /**
     * These frees share free(), so they only release handles and none checks the handle's type.
     */
    public static void CMAC_CTX_free(long ctx) { free(ctx); }
    public static void EC_GROUP_clear_free(long ctx) { free(ctx); }
    public static void EC_POINT_clear_free(long ctx) { free(ctx); }
    public static void EVP_AEAD_CTX_cleanup(long ctx) { free(ctx); }
    public static void EVP_CIPHER_CTX_free(long ctx) { free(ctx); }
    public static void EVP_MD_CTX_destroy(long ctx) { free(ctx); }
    public static void EVP_PKEY_free(long pkey) { free(pkey); }
    public static void HMAC_CTX_free(long ctx) { free(ctx); }
    public static void PKCS7_free(long p7) { free(p7); }

    // X509 *, X509_CRL *

    public static long X509_dup(long x509) { return ref(get(x509, X509Certificate.class)); }
    /**
     * Freeing a duplicate leaves the original handle valid, since X509_dup only registers the same
     * certificate object under a second handle.
     */
    public static void X509_free(long x509) { free(x509); }
    public static void X509_CRL_free(long crl) { free(crl); }

    // STACK_OF(X509): the stack holds references, as sk_X509_push does not take ownership

    public static long sk_X509_new() { return ref(new ArrayList<Long>()); }
    /**
     * Frees only the stack handle; the certificate handles it holds stay live and must be freed by
     * their owner.
     */
    public static void sk_X509_free(long stack) { free(stack); }
    public static int sk_X509_num(long stack) { return stack(stack).size(); }
    /**
     * The pushed handle is not checked, so an invalid one surfaces later, when X509_STORE_CTX_init
     * resolves it.
     */
    public static void sk_X509_push(long stack, long x509) { stack(stack).add(x509); }
    /**
     * An index outside 0..num-1 throws IndexOutOfBoundsException from the list.
     */
    public static long sk_X509_value(long stack, int i) { return stack(stack).get(i); }

    /**
     * get checks only for List, so the Long element type rests on the handle having come from
     * sk_X509_new.
     */
    @SuppressWarnings("unchecked")
    private static List<Long> stack(long stack) {
        return get(stack, List.class);
    }

    // X509_VERIFY_PARAM *

    public static long X509_VERIFY_PARAM_new() { return ref(new VerifyParam()); }
    public static void X509_VERIFY_PARAM_free(long param) { free(param); }
    /**
     * Bits accumulate: with flags 0x4, set_flags(0x8) gives 0xC, and clear_flags(0x4) then leaves
     * 0x8.
     */
    public static void X509_VERIFY_PARAM_set_flags(long param, long flags) { param(param).flags |= flags; }
    public static void X509_VERIFY_PARAM_clear_flags(long param, long flags) { param(param).flags &= ~flags; }
    public static long X509_VERIFY_PARAM_get_flags(long param) { return param(param).flags; }
    /**
     * Any negative depth, not only the default -1, turns off the length check in X509_verify_cert.
     */
    public static void X509_VERIFY_PARAM_set_depth(long param, int depth) { param(param).depth = depth; }
    public static int X509_VERIFY_PARAM_get_depth(long param) { return param(param).depth; }
    /**
     * The Date is stored by reference, and null restores use of the current time.
     */
    public static void X509_VERIFY_PARAM_set_time(long param, Date date) { param(param).time = date; }
    /**
     * The strings go to PKIXParameters.setInitialPolicies as policy OIDs; a duplicate collapses in
     * the set.
     */
    public static void X509_VERIFY_PARAM_add0_policy_str(long param, String policy) {
        param(param).policies.add(policy);
    }

    private static VerifyParam param(long param) {
        return get(param, VerifyParam.class);
    }

    // X509_STORE *, X509_STORE_CTX *

    public static long X509_STORE_new() { return ref(new Store()); }
    public static void X509_STORE_free(long store) { free(store); }
    /**
     * Only appends, so a certificate added twice is stored twice, and insertion order decides
     * which match issuerOf returns first.
     */
    public static void X509_STORE_add_cert(long store, long x509) {
        get(store, Store.class).certs.add(get(x509, X509Certificate.class));
    }
    /**
     * CRLs take part in verification only when CRL_CHECK is set on the store's param.
     */
    public static void X509_STORE_add_crl(long store, long crl) {
        get(store, Store.class).crls.add(get(crl, X509CRL.class));
    }
    /**
     * The store keeps the VerifyParam object itself, so later set calls on that param handle
     * change the store's behaviour, and freeing the param handle does not detach it.
     */
    public static void X509_STORE_set1_param(long store, long param) { get(store, Store.class).param = param(param); }

    public static long X509_STORE_CTX_new() { return ref(new StoreCtx()); }
    /**
     * Cleanup comes first so the chain handles the context owns are released with it.
     */
    public static void X509_STORE_CTX_free(long ctx) {
        X509_STORE_CTX_cleanup(ctx);
        free(ctx);
    }

    /**
     * Cleanup runs before the new handles are resolved, so a previous chain is freed and the error
     * reset even if a bad handle then throws IllegalStateException. Untrusted certificates are
     * copied now into a private list, so later changes to the caller's stack do not affect
     * verification. It returns 1 whenever it returns.
     */
    public static int X509_STORE_CTX_init(long ctx, long store, long x509, long untrustedStack) {
        StoreCtx c = get(ctx, StoreCtx.class);
        X509_STORE_CTX_cleanup(ctx);
        c.store = get(store, Store.class);
        c.cert = get(x509, X509Certificate.class);
        c.untrusted = new ArrayList<>();
        if (untrustedStack != 0) {
            for (long ref : stack(untrustedStack)) {
                c.untrusted.add(get(ref, X509Certificate.class));
            }
        }
        return 1;
    }

    /**
     * Frees each certificate handle made by setChain and then the stack handle, which invalidates
     * handles earlier returned by X509_STORE_CTX_get_chain; store, cert and untrusted stay in
     * place.
     */
    public static void X509_STORE_CTX_cleanup(long ctx) {
        StoreCtx c = get(ctx, StoreCtx.class);
        if (c.chain != 0) {
            for (long ref : stack(c.chain)) {
                free(ref);
            }
            free(c.chain);
        }
        c.chain = 0;
        c.error = X509_V_OK;
    }

    /**
     * X509_V_OK after init or cleanup; a successful verification leaves it unchanged.
     */
    public static int X509_STORE_CTX_get_error(long ctx) { return get(ctx, StoreCtx.class).error; }

    /** Chain from the certificate up to its trust anchor; owned by the context. */
    public static long X509_STORE_CTX_get_chain(long ctx) { return get(ctx, StoreCtx.class).chain; }

    /**
     * Builds the chain of the context's certificate to a certificate of the store through the
     * untrusted certificates, then validates it by PKIX at the parameters' time, checking
     * revocation with the store's CRLs when CRL_CHECK is set.
     *
     * @return 1 if valid, 0 otherwise (the context then holds the X509_V_ERR code)
     */
    public static int X509_verify_cert(long ctx) {
        // c.store is null until X509_STORE_CTX_init has run, so the next line then throws
        // NullPointerException.
        StoreCtx c = get(ctx, StoreCtx.class);
        VerifyParam p = c.store.param;
        // The date is fixed once so that PKIX validation and the CRL diagnosis in errorOf judge
        // validity at the same instant.
        Date date = p.time != null ? p.time : new Date();

        // path starts with the target; each turn first looks for an issuer among the store's
        // certificates, which ends the loop, and otherwise climbs one step through the untrusted
        // ones.
        List<X509Certificate> path = new ArrayList<>();
        X509Certificate anchor = null;
        for (X509Certificate cert = c.cert; anchor == null; ) {
            path.add(cert);
            anchor = issuerOf(cert, c.store.certs);
            if (anchor == null) {
                cert = issuerOf(cert, c.untrusted);
                // A missing untrusted issuer, or one already in the path (a self-issued untrusted
                // certificate, or A issued by B and B by A), stops the walk; the partial path is
                // still published as the chain.
                if (cert == null || path.contains(cert)) {
                    setChain(c, path);
                    return fail(c, X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT);
                }
            }
        }
        // When the certificate just added is a store certificate whose issuer name is its own
        // subject, issuerOf returns that certificate, and it is dropped from the path so it
        // appears only once, as the anchor.
        if (anchor.equals(path.get(path.size() - 1))) {
            path.remove(path.size() - 1); // the certificate is a trust anchor itself
        }
        // The published chain is the path plus the anchor, so it ends at the trust anchor and
        // exists even when the depth check below fails.
        List<X509Certificate> chain = new ArrayList<>(path);
        chain.add(anchor);
        setChain(c, chain);
        // depth limits the certificates below the anchor: with depth 1, a leaf plus one
        // intermediate (size 2) passes, while a second intermediate (size 3) fails.
        if (p.depth >= 0 && path.size() > p.depth + 1) {
            return fail(c, X509_V_ERR_CERT_CHAIN_TOO_LONG);
        }

        try {
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            // The anchor found above is the only trust anchor, with no name constraints.
            PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(anchor, null)));
            params.setDate(date);
            // With the default revocation check off, revocation is checked only by the explicit
            // checker added when CRL_CHECK is set.
            params.setRevocationEnabled(false);
            if ((p.flags & CRL_CHECK) != 0) {
                PKIXRevocationChecker rc = (PKIXRevocationChecker) validator.getRevocationChecker();
                // CRLs are used with NO_FALLBACK, so no other revocation method is tried; without
                // CRL_CHECK_ALL only the end-entity certificate is checked.
                EnumSet<PKIXRevocationChecker.Option> options = EnumSet.of(
                        PKIXRevocationChecker.Option.PREFER_CRLS, PKIXRevocationChecker.Option.NO_FALLBACK);
                if ((p.flags & CRL_CHECK_ALL) == 0) {
                    options.add(PKIXRevocationChecker.Option.ONLY_END_ENTITY);
                }
                rc.setOptions(options);
                params.addCertPathChecker(rc);
                // The store's CRLs reach the checker through a Collection CertStore.
                params.addCertStore(CertStore.getInstance("Collection",
                        new CollectionCertStoreParameters(c.store.crls)));
            }
            params.setExplicitPolicyRequired((p.flags & EXPLICIT_POLICY) != 0);
            params.setAnyPolicyInhibited((p.flags & INHIBIT_ANY) != 0);
            params.setPolicyMappingInhibited((p.flags & INHIBIT_MAP) != 0);
            // An empty set is left unset, keeping PKIX's default initial policies.
            if (!p.policies.isEmpty()) {
                params.setInitialPolicies(p.policies);
            }
            // The anchor is not part of the validated CertPath, as PKIX expects; only the
            // certificates below it are.
            validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(path), params);
            return 1;
        } catch (CertPathValidatorException e) {
            return fail(c, errorOf(e, c.store.crls, date));
        } catch (GeneralSecurityException e) {
            return fail(c, X509_V_ERR_UNSPECIFIED);
        }
    }

    /**
     * Allocates a new stack handle and one new handle per certificate, all owned by the context
     * and released by X509_STORE_CTX_cleanup.
     */
    private static void setChain(StoreCtx c, List<X509Certificate> chain) {
        c.chain = sk_X509_new();
        for (X509Certificate cert : chain) {
            sk_X509_push(c.chain, ref(cert));
        }
    }

    /**
     * Records the code and returns 0, so failure paths can end with return fail(...).
     */
    private static int fail(StoreCtx c, int error) {
        c.error = error;
        return 0;
    }

    /**
     * Matches by name only: the first candidate whose subject equals the certificate's issuer
     * wins, and its signature is left to the later PKIX validation; null means no match.
     */
    private static X509Certificate issuerOf(X509Certificate cert, Collection<X509Certificate> candidates) {
        for (X509Certificate candidate : candidates) {
            if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                return candidate;
            }
        }
        return null;
    }

    private static int errorOf(CertPathValidatorException e, List<X509CRL> crls, Date date) {
        CertPathValidatorException.Reason reason = e.getReason();
        if (reason == BasicReason.EXPIRED) return X509_V_ERR_CERT_HAS_EXPIRED;
        if (reason == BasicReason.NOT_YET_VALID) return X509_V_ERR_CERT_NOT_YET_VALID;
        if (reason == BasicReason.REVOKED) return X509_V_ERR_CERT_REVOKED;
        // An algorithm rejected by constraints is reported as a signature failure.
        if (reason == BasicReason.INVALID_SIGNATURE || reason == BasicReason.ALGORITHM_CONSTRAINED) {
            return X509_V_ERR_CERT_SIGNATURE_FAILURE;
        }
        if (reason == PKIXReason.NO_TRUST_ANCHOR) return X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT;
        if (reason == PKIXReason.NOT_CA_CERT) return X509_V_ERR_INVALID_CA;
        if (reason == PKIXReason.PATH_TOO_LONG) return X509_V_ERR_PATH_LENGTH_EXCEEDED;
        if (reason == PKIXReason.INVALID_KEY_USAGE) return X509_V_ERR_KEYUSAGE_NO_CERTSIGN;
        // A negative index means the exception names no certificate, so the CRL diagnosis below
        // cannot run and the error stays unspecified.
        if (reason != BasicReason.UNDETERMINED_REVOCATION_STATUS || e.getIndex() < 0) {
            return X509_V_ERR_UNSPECIFIED;
        }
        // no usable CRL: tell an outdated one from a missing one
        X509Certificate cert = (X509Certificate) e.getCertPath().getCertificates().get(e.getIndex());
        // Only CRLs whose issuer name matches the certificate's issuer count; with the date now
        // and a matching CRL whose nextUpdate was yesterday the result is
        // X509_V_ERR_CRL_HAS_EXPIRED, and only if no matching CRL is outdated or premature does it
        // fall to X509_V_ERR_UNABLE_TO_GET_CRL.
        for (X509CRL crl : crls) {
            if (crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())) {
                if (crl.getNextUpdate() != null && crl.getNextUpdate().before(date)) {
                    return X509_V_ERR_CRL_HAS_EXPIRED;
                }
                if (crl.getThisUpdate().after(date)) {
                    return X509_V_ERR_CRL_NOT_YET_VALID;
                }
            }
        }
        return X509_V_ERR_UNABLE_TO_GET_CRL;
    }

    /**
     * Takes a long but switches on its int value; a code outside the table, such as 5, gives
     * "error number 5".
     */
    public static String X509_verify_cert_error_string(long err) {
        switch ((int) err) {
            case X509_V_OK: return "ok";
            case X509_V_ERR_UNSPECIFIED: return "unspecified certificate verification error";
            case X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT: return "unable to get issuer certificate";
            case X509_V_ERR_UNABLE_TO_GET_CRL: return "unable to get certificate CRL";
            case X509_V_ERR_CERT_SIGNATURE_FAILURE: return "certificate signature failure";
            case X509_V_ERR_CERT_NOT_YET_VALID: return "certificate is not yet valid";
            case X509_V_ERR_CERT_HAS_EXPIRED: return "certificate has expired";
            case X509_V_ERR_CRL_NOT_YET_VALID: return "CRL is not yet valid";
            case X509_V_ERR_CRL_HAS_EXPIRED: return "CRL has expired";
            case X509_V_ERR_CERT_CHAIN_TOO_LONG: return "certificate chain too long";
            case X509_V_ERR_CERT_REVOKED: return "certificate revoked";
            case X509_V_ERR_INVALID_CA: return "invalid CA certificate";
            case X509_V_ERR_PATH_LENGTH_EXCEEDED: return "path length constraint exceeded";
            case X509_V_ERR_KEYUSAGE_NO_CERTSIGN: return "key usage does not include certificate signing";
            default: return "error number " + err;
        }
    }

    // Members below need the native library.

    public static void ASN1_TIME_to_Calendar(long asn1Time, Calendar cal) { throw noLibrary(); }
    /**
     * Each member from here on throws the exception from noLibrary at once, so none of its
     * arguments is read or checked.
     */
    public static int ASN1_TYPE_get(long asn1Type) { throw noLibrary(); }
    public static long ASN1_TYPE_get_ASN1_OBJECT(long asn1Type) { throw noLibrary(); }
    public static long ASN1_TYPE_get_ASN1_OCTET_STRING(long asn1Type) { throw noLibrary(); }
    public static long ASN1_TYPE_get_ASN1_UTCTIME(long asn1Type) { throw noLibrary(); }
    public static long ASN1_UTCTIME_create(Date date) { throw noLibrary(); }
    public static void BIO_free_all(long bio) { throw noLibrary(); }
    public static void BIO_write(long bio, byte[] data, int off, int len) throws IOException
            { throw noLibrary(); }
    public static int ENGINE_stb_check_slot_password(long engine, String prov, int slot, char[] password)
            { throw noLibrary(); }
    public static long ENGINE_stb_load_cert_ctrl(long engine, String alias) { throw noLibrary(); }
    public static String[] ENGINE_stb_load_certs_list_ctrl(long engine, String prov, int slot)
            { throw noLibrary(); }
    public static long ENGINE_stb_load_private_key(long engine, String alias, char[] password) throws InvalidKeyException
            { throw noLibrary(); }
    public static byte[] ENGINE_stb_load_secret_key(long engine, String alias, char[] password)
            { throw noLibrary(); }
    public static PKCS11SlotInfo ENGINE_stb_load_slot_info_ctrl(long engine, String prov, int slot)
            { throw noLibrary(); }
    public static PKCS11SlotInfo[] ENGINE_stb_load_slot_list_ctrl(long engine, String prov)
            { throw noLibrary(); }
    public static void EVP_PKEY_set_type(NativeRef.EVP_PKEY pkey, int type) { throw noLibrary(); }
    public static long EVP_get_digestbynid(int nid) { throw noLibrary(); }
    public static long OBJ_nid2obj(int nid) { throw noLibrary(); }
    public static int OBJ_obj2nid(long obj) { throw noLibrary(); }
    public static long PKCS7_SIGNER_INFO_dup(long si) { throw noLibrary(); }
    public static void PKCS7_SIGNER_INFO_free(long si) { throw noLibrary(); }
    public static long PKCS7_SIGNER_INFO_new() { throw noLibrary(); }
    public static void PKCS7_SIGNER_INFO_set(long si, long x509, long pkey, long evpMd) { throw noLibrary(); }
    public static void PKCS7_SIGNER_INFO_set_signer_identifier(long si, long x509) { throw noLibrary(); }
    public static void PKCS7_SIGNER_INFO_sign(long si) { throw noLibrary(); }
    public static void PKCS7_add1_attrib_digest(long si, byte[] digest) { throw noLibrary(); }
    public static void PKCS7_add_attribute(long si, int nid, int asn1Type, long value) { throw noLibrary(); }
    public static void PKCS7_add_attribute_certificate(OpenSSLPKCS7Context p7, long x509at)
            { throw noLibrary(); }
    public static void PKCS7_add_certificate(OpenSSLPKCS7Context p7, long x509) { throw noLibrary(); }
    public static void PKCS7_add_crl(OpenSSLPKCS7Context p7, long crl) { throw noLibrary(); }
    public static void PKCS7_add_signed_attribute(long si, int nid, int asn1Type, long value)
            { throw noLibrary(); }
    public static void PKCS7_add_signer(OpenSSLPKCS7Context p7, long si) { throw noLibrary(); }
    public static long PKCS7_cert_from_signer_info(OpenSSLPKCS7Context p7, long si) { throw noLibrary(); }
    public static void PKCS7_content_new(OpenSSLPKCS7Context p7, int nid) { throw noLibrary(); }
    public static void PKCS7_dataFinal(OpenSSLPKCS7Context p7, long bio) { throw noLibrary(); }
    public static long PKCS7_dataInit(OpenSSLPKCS7Context p7, long bio) { throw noLibrary(); }
    public static long PKCS7_get_attribute_certificates(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static long PKCS7_get_certificates(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static long PKCS7_get_content(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static long PKCS7_get_crls(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static byte[] PKCS7_get_data(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static int PKCS7_get_detached(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static long PKCS7_get_signed_attribute(long si, int nid) { throw noLibrary(); }
    public static long PKCS7_get_signer_info(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static int PKCS7_get_type_nid(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static byte[] PKCS7_issuer_from_signer_info(long si) { throw noLibrary(); }
    public static long PKCS7_new() { throw noLibrary(); }
    public static byte[] PKCS7_serial_from_signer_info(long si) { throw noLibrary(); }
    public static void PKCS7_set_default_version(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static void PKCS7_set_detached(OpenSSLPKCS7Context p7, int detached) { throw noLibrary(); }
    public static void PKCS7_set_type(OpenSSLPKCS7Context p7, int nid) { throw noLibrary(); }
    public static int PKCS7_signatureVerify(long bio, OpenSSLPKCS7Context p7, long si, long x509)
            { throw noLibrary(); }
    public static int PKCS7_signatureVerifyWithoutHashComparing(long bio, OpenSSLPKCS7Context p7, long si, long x509)
            { throw noLibrary(); }
    public static byte[] PKCS7_skid_from_signer_info(long si) { throw noLibrary(); }
    public static long PKEY_Gen_Pair(String params, String alg, String password, String extra)
            { throw noLibrary(); }
    public static int X509AT_isNotRevoked(long store, long issuerX509, long x509at) { throw noLibrary(); }
    /**
     * This throws, so the store's certificates can come only from X509_STORE_add_cert.
     */
    public static void X509_STORE_load_locations(long store, String file, String dir) { throw noLibrary(); }
    /**
     * Host, IP and name checks cannot be configured, and X509_verify_cert does no host name
     * matching.
     */
    public static void X509_VERIFY_PARAM_set1_host(long param, String host) { throw noLibrary(); }
    public static void X509_VERIFY_PARAM_set1_ip(long param, String ip) { throw noLibrary(); }
    public static void X509_VERIFY_PARAM_set1_name(long param, String name) { throw noLibrary(); }
    public static void X509_VERIFY_PARAM_set_purpose(long param, int purpose) { throw noLibrary(); }
    public static void X509_VERIFY_PARAM_set_trust(long param, int trust) { throw noLibrary(); }
    public static long create_BIO_InputStream(OpenSSLBIOInputStream is, boolean isFinite)
            { throw noLibrary(); }
    public static long d2i_PKCS7_bio_bel(long bio) { throw noLibrary(); }
    /**
     * d2i_X509 throws, so certificate handles accepted by the store functions above must be made
     * with ref on an X509Certificate.
     */
    public static long d2i_X509(byte[] der) { throw noLibrary(); }
    public static long d2i_X509AT(byte[] der) { throw noLibrary(); }
    public static long d2i_X509_CRL(byte[] der) { throw noLibrary(); }
    public static byte[] i2d_ASN1_OCTET_STRING(long octet) { throw noLibrary(); }
    public static byte[] i2d_PKCS7_ctx(OpenSSLPKCS7Context p7) { throw noLibrary(); }
    public static byte[] i2d_X509(long x509) { throw noLibrary(); }
    public static int sk_PKCS7_SIGNER_INFO_num(long stack) { throw noLibrary(); }
    public static long sk_PKCS7_SIGNER_INFO_value(long stack, int i) { throw noLibrary(); }
    public static int sk_X509AT_num(long stack) { throw noLibrary(); }
    public static long sk_X509AT_value(long stack, int i) { throw noLibrary(); }
    public static int sk_X509_CRL_num(long stack) { throw noLibrary(); }
    public static long sk_X509_CRL_value(long stack, int i) { throw noLibrary(); }
}
