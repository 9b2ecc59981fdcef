/*
 * Verifies X.509 certificates and attribute certificates with OpenSSL path validation behind Java
 * wrappers. Each constructor fills three native objects held by the instance: trusted certificates
 * and CRLs go into the store, untrusted certificates go onto the shared stack, and the
 * VerifyParams are applied to the store. verify(cert, pkcs7) builds a per-call stack from the
 * shared stack plus any PKCS7 certificates, initialises the one store context, runs
 * X509_verify_cert and turns the resulting chain into a CertPath and TrustAnchor.
 * Attribute-certificate checks find owner and issuer on the shared stack, verify both through
 * verify, then check revocation and the signature.
 */
package by.peltelin.crypto.conscrypt.cert.verify;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.OpenSSLCRLHolder;
import by.peltelin.crypto.conscrypt.OpenSSLCertStack;
import by.peltelin.crypto.conscrypt.OpenSSLCertStore;
import by.peltelin.crypto.conscrypt.OpenSSLCertStoreContext;
import by.peltelin.crypto.conscrypt.OpenSSLX509CRL;
import by.peltelin.crypto.conscrypt.OpenSSLX509Certificate;
import by.peltelin.crypto.conscrypt.OpenSSLX509CertificateHolder;
import by.peltelin.crypto.conscrypt.pkcs7.PKCS7;
import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class allows to verify certificates and attribute certificates
 * using OpenSSL certificate path validation.
 *
 * <p>Important: This class is not Thread-safe
 *
 */
public class CertVerify {
    /**
     * Native store for trusted certificates, CRLs, directory lookups and verify parameters, shared
     * by every verify call.
     */
    private OpenSSLCertStore certStore = new OpenSSLCertStore();
    /**
     * Single context reused by every verify call: it is initialised at the start of each call and
     * cleaned up in its finally block.
     */
    private OpenSSLCertStoreContext storeCtx = new OpenSSLCertStoreContext();
    /**
     * Untrusted certificates offered to each path build; also the only place verifyAttrCertPath
     * searches for the owner and the issuer.
     */
    private OpenSSLCertStack certStack = new OpenSSLCertStack();

    /**
     * Java holders whose native pointers sit in certStack; kept so dummyTouch can keep them
     * reachable.
     */
    private Set<OpenSSLX509CertificateHolder> certificates;
    /**
     * Holders whose native pointers were added to certStore; null unless a constructor supplied
     * trusted certificates.
     */
    private Set<OpenSSLX509CertificateHolder> trustedCertificates;
    /**
     * Holders only for CRLs that were not already OpenSSLX509CRL instances; those are tracked in
     * opensslCrls instead.
     */
    private Set<OpenSSLCRLHolder> crls;
    private DirectoryCertPathParameters dirParameters;
    private PKIXBuilderParameters certPathBuildParams;
    private VerifyParams verifyParams;
    /**
     * Checked only by verifyAttrCertPath; certificate verification depends on the CRL flags in
     * VerifyParams, not on this field.
     */
    private boolean revocationEnabled;
    /**
     * CRLs passed in as OpenSSLX509CRL are kept here only so dummyTouch can reach them; getCRLs
     * does not return them.
     */
    private List<OpenSSLX509CRL> opensslCrls;

    public boolean isRevocationEnabled() {
        return revocationEnabled;
    }

    /**
     * Changes only the attribute-certificate revocation check; the flags already applied to
     * certStore stay as they are.
     */
    public void setRevocationEnabled(boolean revocationEnabled) {
        this.revocationEnabled = revocationEnabled;
    }

    /**
     * Create CertVerify object with specified parameters.
     *
     * @param directoryParameters directories with OpenSSL certificates files
     * @param verifyParams verifyParams
     */
    public CertVerify(final DirectoryCertPathParameters directoryParameters,
                      final VerifyParams verifyParams) {
        // No certificate or trusted collections are set here, so certificates, trustedCertificates
        // and crls remain null and lookups go through the directories.
        if (directoryParameters == null) {
            throw new IllegalArgumentException("DirectoryCertPathParameters cannot be null");
        }
        setDirectoryCertPathParameters(directoryParameters);
        setVerifyParams(verifyParams);
    }

    /**
     * Create CertVerify object with specified parameters.
     *
     * @param certs certificates list
     * @param crls CRLs list
     * @param verifyParams verifyParams
     */
    public CertVerify(final X509Certificate[] certs,
                      final X509CRL[] crls,
                      final VerifyParams verifyParams) {
        // Null arrays are skipped; this constructor adds nothing to the store as trusted.
        if (certs != null) {
            setCertificates(Arrays.asList(certs));
        }
        if (crls != null) {
            setCRLs(Arrays.asList(crls));
        }
        setVerifyParams(verifyParams);
    }

    /**
     * Create CertVerify object with specified parameters.
     *
     * @param certs certificates list
     * @param crls CRLs list
     * @param trusted trusted certificates list
     * @param verifyParams verifyParams
     */
    public CertVerify(final X509Certificate[] certs,
                      final X509CRL[] crls,
                      final X509Certificate[] trusted,
                      final VerifyParams verifyParams) {
        if (certs != null) {
            setCertificates(Arrays.asList(certs));
        }
        if (trusted != null) {
            setTrustedCertificates(Arrays.asList(trusted));
        }
        if (crls != null) {
            setCRLs(Arrays.asList(crls));
        }
        setVerifyParams(verifyParams);
    }

    /**
     * Create CertVerify object with specified parameters.
     *
     * @param certs certificates list
     * @param crls CRLs list
     * @param verifyParams verifyParams
     */
    public CertVerify(final Collection<? extends X509Certificate> certs,
                      final Collection<? extends X509CRL> crls,
                      final VerifyParams verifyParams) {
        if (certs != null) {
            setCertificates(certs);
        }
        if (crls != null) {
            setCRLs(crls);
        }
        setVerifyParams(verifyParams);
    }

    /**
     * Create CertVerify object with specified parameters.
     *
     * @param certPathBuildParams certificatePathBuilder params from CertPathBuilder
     * @param verifyParams verifyParams (must not be null)
     */
    public CertVerify(final PKIXBuilderParameters certPathBuildParams,
                      final VerifyParams verifyParams) throws CertStoreException {
        if (certPathBuildParams == null) {
            throw new IllegalArgumentException(
                    "PKIXBuilderParameters certificate path build parameters cannot be null.");
        }

        // The cloned parameters supply the cert stores and the values returned by
        // getCertPathBuildParams.
        this.certPathBuildParams = (PKIXBuilderParameters) certPathBuildParams.clone();

        Collection<Certificate> certs = new HashSet<>();
        Collection<Certificate> trustCerts = new HashSet<>();
        Collection<CRL> crls = new HashSet<>();

        // A null selector makes each CertStore return all of its certificates and CRLs.
        for (CertStore cs : this.certPathBuildParams.getCertStores()) {
            certs.addAll(cs.getCertificates(null));
            crls.addAll(cs.getCRLs(null));
        }

        // Only the anchor certificates are taken; an anchor built from a name and key alone gives
        // null here.
        for (TrustAnchor ta : certPathBuildParams.getTrustAnchors())  {
            trustCerts.add(ta.getTrustedCert());
        }
        setTrustedCertificates(trustCerts);
        setCertificates(certs);
        setCRLs(crls);

        setVerifyParams(verifyParams);
    }

    /**
     * Create CertVerify object with specified parameters.
     *
     * @param certPathBuildParams certificatePathBuilder params from CertPathBuilder
     * @param isRevocationEnabled when true, the certificates will be verified in CRLs
     */
    public CertVerify(final PKIXBuilderParameters certPathBuildParams,
                      boolean isRevocationEnabled) throws CertStoreException {
        if (certPathBuildParams == null) {
            throw new NullPointerException(
                    "PKIXBuilderParameters certificate path build parameters cannot be null.");
        }

        this.certPathBuildParams = (PKIXBuilderParameters) certPathBuildParams.clone();

        // Raw HashSets also remove duplicates that appear in more than one CertStore.
        Collection<Certificate> certs = new HashSet();
        Collection<Certificate> trustedCerts = new HashSet();
        Collection<CRL> crls = new HashSet();

        for (CertStore cs : this.certPathBuildParams.getCertStores()) {
            certs.addAll(cs.getCertificates(null));
            crls.addAll(cs.getCRLs(null));
        }

        for (TrustAnchor ta : certPathBuildParams.getTrustAnchors())   {
            trustedCerts.add(ta.getTrustedCert());
        }

        setTrustedCertificates(trustedCerts);
        setCertificates(certs);
        setCRLs(crls);

        VerifyParams params = new VerifyParams();
        long flags = 0;
        // Revocation is turned on if either the argument or the PKIX parameters ask for it; it
        // also sets revocationEnabled for attribute certificates.
        if (isRevocationEnabled ||
                this.certPathBuildParams.isRevocationEnabled()) {
            // CRL check, CRL check for the whole chain, extended CRL support
            flags = VerifyParams.VerifyFlags.CRL_CHECK | VerifyParams.VerifyFlags.CRL_CHECK_ALL
                    | VerifyParams.VerifyFlags.EXTENDED_CRL_SUPPORT;
            revocationEnabled = true;
        }

        // PKIX returns -1 for an unlimited path length; the depth is then left at its VerifyParams
        // default. A value of 2, for example, is passed on unchanged.
        int depth = this.certPathBuildParams.getMaxPathLength();
        if (depth >= 0) {
            params.setDepth(depth);
        }

        // Each PKIX policy switch adds one flag bit. For example, revocation plus an explicit
        // policy requirement gives CRL_CHECK | CRL_CHECK_ALL | EXTENDED_CRL_SUPPORT |
        // EXPLICIT_POLICY.
        if (this.certPathBuildParams.isAnyPolicyInhibited()) {
            // inhibit any policy
            flags |= VerifyParams.VerifyFlags.INHIBIT_ANY;
        }

        if (this.certPathBuildParams.isExplicitPolicyRequired()) {
            // explicit policy
            flags |= VerifyParams.VerifyFlags.EXPLICIT_POLICY;
        }

        if (this.certPathBuildParams.isPolicyMappingInhibited()) {
            // inhibit policy mapping
            flags |= VerifyParams.VerifyFlags.INHIBIT_MAP;
        }

        // An empty initial-policy set adds no policies.
        for (String policy : this.certPathBuildParams.getInitialPolicies())
            params.addPolicy(policy);

        // With no date the current time is taken once, here; later verify calls still check
        // against this construction time.
        Date date = this.certPathBuildParams.getDate();
        if (date == null) {
            params.setDate(new Date());
        } else {
            params.setDate(date);
        }
        // Flags are set only after every condition above has been ORed in.
        params.setFlags(flags);

        // Unlike the other constructors, this one always builds its own VerifyParams, so a null
        // can never reach setVerifyParams from here.
        setVerifyParams(params);
    }

    /**
     * Create CertVerify object with specified trusted authority.
     *
     * @param trustedAuthority trusted authority certificate
     */
    public CertVerify(X509Certificate trustedAuthority) {
        if (trustedAuthority == null) {
            throw new IllegalArgumentException(
                    "X509Certificate authority certificate cannot be null.");
        }
        // The same certificate is pushed onto certStack and added to the store as trusted. No
        // VerifyParams are applied here, so verifyParams stays null.
        setCertificates(Arrays.asList(new X509Certificate[]{trustedAuthority}));
        setTrustedCertificates(Arrays.asList(new X509Certificate[]{trustedAuthority}));
    }

    /**
     * Null is rejected before the field changes. The VerifyParams object stays referenced so
     * verify and verifyAttrCertPath can touch it after native use.
     */
    private void setVerifyParams(VerifyParams verifyParams) {
        if (verifyParams == null) {
            throw new IllegalArgumentException("VerifyParams == null");
        }
        this.verifyParams = verifyParams;
        NativeCrypto.X509_STORE_set1_param(certStore.getNativeRef(), verifyParams.ctx);
    }

    private void setDirectoryCertPathParameters(final DirectoryCertPathParameters dirParams) {
        // The clone is kept, so the caller cannot change the stored directories later; the
        // directories are loaded into the store only at this point.
        this.dirParameters = dirParams.clone();
        if (dirParameters != null && dirParameters.getDirectories() != null) {
            for (final String dir : dirParameters.getDirectories()) {
                // Passing null as the file argument registers only the directory location with the
                // store.
                NativeCrypto.X509_STORE_load_locations(certStore.getNativeRef(), null, dir);
            }
        }
    }

    private void setTrustedCertificates(final Collection<? extends Certificate> certificates) {
        if (certificates != null) {
            // A new Java set replaces any earlier one, while native entries are only ever
            // appended.
            this.trustedCertificates = new HashSet<OpenSSLX509CertificateHolder>(
                    certificates.size());
            for (final Certificate cert : certificates) { //certificates cannot be null
                try {
                    // A Certificate that is not an X509Certificate fails this cast with
                    // ClassCastException; an encoding failure becomes IllegalArgumentException.
                    final OpenSSLX509CertificateHolder h =
                            OpenSSLX509CertificateHolder.getCertificateHolder((X509Certificate) cert);

                    // The holder is added to the set before its pointer enters the store, so
                    // dummyTouch can reach it from then on.
                    this.trustedCertificates.add(h);
                    NativeCrypto.X509_STORE_add_cert(certStore.getNativeRef(),
                            h.getContext());
                    h.dummyTouch();
                } catch (final CertificateEncodingException e) {
                    throw new IllegalArgumentException("Can not parse certificate", e);
                }
            }
        }
    }

    private void setCertificates(final Collection<? extends Certificate> certificates) {
        if (certificates != null) {
            this.certificates = new HashSet<OpenSSLX509CertificateHolder>(certificates.size());
            for (final Certificate cert : certificates) { //certificates cannot be null
                try {
                    final OpenSSLX509CertificateHolder h =
                            OpenSSLX509CertificateHolder.getCertificateHolder((X509Certificate) cert);

                    // These are untrusted: pushed onto certStack for path building, never added to
                    // the store.
                    NativeCrypto.sk_X509_push(certStack.getNativeRef(), h.getContext());
                    this.certificates.add(h);
                    h.dummyTouch();
                } catch (final CertificateEncodingException e) {
                    throw new IllegalArgumentException("Can not parse certificate", e);
                }
            }
        }
    }

    private void setCRLs(final Collection<? extends CRL> crls) {
        if (crls != null) {
            this.crls = new HashSet<OpenSSLCRLHolder>(crls.size());
            opensslCrls = new LinkedList<OpenSSLX509CRL>();
            for (final CRL crl : crls) { //crls cannot be null
                // An OpenSSLX509CRL already has a native context and is added directly; any other
                // CRL must be an X509CRL, or the cast fails, and is wrapped in a holder first.
                if (crl instanceof OpenSSLX509CRL) {
                    opensslCrls.add((OpenSSLX509CRL)crl);
                    NativeCrypto.X509_STORE_add_crl(certStore.getNativeRef(),
                            ((OpenSSLX509CRL)crl).getContext());
                } else {
                    OpenSSLCRLHolder h = OpenSSLCRLHolder.getCRLHolder((X509CRL) crl);
                    this.crls.add(h);
                    NativeCrypto.X509_STORE_add_crl(certStore.getNativeRef(), h.getContext());
                }
            }
        }
    }

    /** Nullable */
    public VerifyParams getVerifyParams() {
        return verifyParams;
    }

    /**
     * Returns trusted roots collection (unmodifiable) or null if roots not specified.
     */
    public Collection<? extends X509Certificate> getTrustedCertificates() {
        // Contains only holders made by setTrustedCertificates; stays null for the directory and
        // the certificates-and-CRLs-only constructors.
        return trustedCertificates == null ?
                null : Collections.unmodifiableCollection(trustedCertificates);
    }

    /**
     * Returns CRLS collection (unmodifiable) or null if CRLs not specified.
     */
    public Collection<? extends X509CRL> getCRLs() {
        // Holds only wrapped CRLs; CRLs given as OpenSSLX509CRL are left out.
        return crls == null ? null : Collections.unmodifiableCollection(crls);
    }

    /** Nullable */
    public DirectoryCertPathParameters getDirectoryCertPathParameters() {
        // The copy returned cannot change what was loaded, since directories are read only at
        // construction.
        return dirParameters == null ? null : dirParameters.clone();
    }

    /** Nullable */
    public PKIXBuilderParameters getCertPathBuildParams() {
        if (certPathBuildParams == null) {
            return null;
        }
        return (PKIXBuilderParameters) certPathBuildParams.clone();
    }

    /**
     * Performs Certificate verification, certificate will be verified according to
     * RFC 5280 - Internet X.509 Public Key Infrastructure Certificate and Certificate Revocation
     * List (CRL) Profile
     *
     * @param cert Certificate to be verified
     * @param pkcs7 PKCS7 whose certificates are added for path building, may be null
     * @return Verification result
     * @throws InvalidAlgorithmParameterException
     */
    public CertVerifyResult verify(final X509Certificate cert, final PKCS7 pkcs7)
            throws InvalidAlgorithmParameterException {

        // Null is rejected before any native stack is allocated.
        if (cert == null) {
            throw new IllegalArgumentException("X509Certificate certificate cannot be null.");
        }

        // A fresh stack per call keeps PKCS7 certificates from piling up on the shared certStack
        // between calls.
        long x509Stack = NativeCrypto.sk_X509_new();
        try {
            final OpenSSLX509CertificateHolder certHolder =
                    OpenSSLX509CertificateHolder.getCertificateHolder(cert);

            // Adding global certificates
            int n = NativeCrypto.sk_X509_num(certStack.getNativeRef());
            // Only pointers are copied; the certificates still belong to certStack.
            for (int i=0; i<n; i++) {
                NativeCrypto.sk_X509_push(x509Stack,
                        NativeCrypto.sk_X509_value(certStack.getNativeRef(), i));

            }

            // Adding "local certs" - certificateTokens
            if (pkcs7 != null) {

                // PKCS7 certificates follow the global ones, so a call with a PKCS7 sees both sets
                // and a call without one sees only the global set.
                long pkcs7CertStack = NativeCrypto.PKCS7_get_certificates(pkcs7.getPKCS7Context());
                int m = NativeCrypto.sk_X509_num(pkcs7CertStack);
                for (int i = 0; i < m; i++) {
                    NativeCrypto.sk_X509_push(x509Stack,
                            NativeCrypto.sk_X509_value(pkcs7CertStack, i));
                }
            }

            // filling store ctx object
            int errCode = NativeCrypto.X509_STORE_CTX_init(storeCtx.getNativeRef(),
                    certStore.getNativeRef(), certHolder.getContext(),
                    x509Stack);

            // Init reports failure as zero or less; the result then has status unknown and no
            // chain or anchor.
            if (errCode <= 0) {
                String errorMessage = "Error X509_STORE_CTX_init";
                return new CertVerifyResult(CertVerifyResult.AVCVR_CERT_STATUS_UNKNOW, new Date()); // X509_V_ERR_UNSPECIFIED, not valid
            }

            // On failure fillResult still records whatever chain OpenSSL built before the error,
            // together with the error code from the context.
            if (NativeCrypto.X509_verify_cert(storeCtx.getNativeRef()) <= 0) {
                int errorCode = NativeCrypto.X509_STORE_CTX_get_error(
                        storeCtx.getNativeRef());
                NativeCrypto.X509_verify_cert_error_string(errorCode);
                return fillResult(new CertVerifyResult(errorCode, new Date()));
            }

            // Keep native objects reachable until verification is done
            if (pkcs7 != null) {
                pkcs7.getPKCS7Context().dummyTouch();
            }

            certHolder.dummyTouch();
            if (certHolder.getVersion() == 999) {
                return new CertVerifyResult(999, new Date());
            }

            // A successful result is dated now and carries the validated chain from fillResult.
            CertVerifyResult cvr = new CertVerifyResult(CertVerifyResult.AVCVR_CERT_VALID, new Date());
            fillResult(cvr);
            if (verifyParams != null) {
                verifyParams.dummyTouch();
            }

            return cvr;
        } catch (CertificateEncodingException e) {
            // CertificateEncodingException is caught before its parent CertificateException, so
            // parse errors keep their own message.
            throw new IllegalArgumentException("Can not parse certificate", e);
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Can not prepare certification path", e);
        } catch (NoSuchProviderException e) {
            throw new IllegalArgumentException("Can not find registered AvProvider", e);
        } finally {
            // Runs on every exit, including early returns, so the shared context can be
            // initialised again by the next call.
            NativeCrypto.X509_STORE_CTX_cleanup(storeCtx.getNativeRef());
            dummyTouch();
            // The stack is freed only after cleanup, because the context was pointing at it.
            NativeCrypto.sk_X509_free(x509Stack);
        }
    }

    /**
     * Splits the context's chain: every entry but the last becomes a path certificate and the last
     * becomes the trust anchor. For example, a chain [leaf, intermediate, root] gives path [leaf,
     * intermediate] with anchor root, and a one-entry chain gives an empty path.
     */
    private CertVerifyResult fillResult (CertVerifyResult cvr)
            throws CertificateException, NoSuchProviderException {
        TrustAnchor trustAnchor = null;
        ArrayList<X509Certificate> certificates = new ArrayList<>();

        // A zero chain pointer or an empty chain leaves an empty CertPath and a null anchor.
        long chainCtx = NativeCrypto.X509_STORE_CTX_get_chain(storeCtx.getNativeRef());
        if (chainCtx != 0) {
            int num = NativeCrypto.sk_X509_num(chainCtx);

            if (num > 0) {
                for (int i = 0; i < num - 1; i++) {
                    long certRef = NativeCrypto.sk_X509_value(chainCtx, i);
                    // Duplicating each certificate lets the Java objects outlive the
                    // X509_STORE_CTX_cleanup that verify runs in its finally block.
                    OpenSSLX509Certificate copy =
                            new OpenSSLX509Certificate(NativeCrypto.X509_dup(certRef));
                    copy.dummyTouch();
                    certificates.add(copy);
                }


                // Trust anchor
                long trustRef = NativeCrypto.sk_X509_value(chainCtx, num - 1);
                OpenSSLX509Certificate trustCopy =
                        new OpenSSLX509Certificate(NativeCrypto.X509_dup(trustRef));
                trustCopy.dummyTouch();
                // No name constraints are attached to the anchor.
                trustAnchor = new TrustAnchor(trustCopy, null);
            }
        }

        // A provider that is not registered causes NoSuchProviderException, which verify turns
        // into IllegalArgumentException.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "AvAndroidProvider");
        CertPath certPath = cf.generateCertPath(certificates);

        cvr.setCertPath(certPath);
        cvr.setTrustAnchor(trustAnchor);
        return cvr;
    }

    /**
     * Touches every wrapper whose native pointer sits in the store, the stack or the context, so
     * none is reclaimed while native verification may still use it.
     */
    private void dummyTouch() {
        if (opensslCrls != null) {
            for (OpenSSLX509CRL crl : opensslCrls) {
                crl.dummyTouch();
            }
        }

        if (certificates!= null) {
            for (OpenSSLX509CertificateHolder holder : certificates) {
                holder.dummyTouch();
            }
        }

        if (trustedCertificates != null) {
            for (OpenSSLX509CertificateHolder holder : trustedCertificates) {
                holder.dummyTouch();
            }
        }
        certStack.dummyTouch();
        certStore.dummyTouch();
        storeCtx.dummyTouch();
    }

    /**
     * Performs Certificate verification, certificate will be verified according to
     * RFC 5280 - Internet X.509 Public Key Infrastructure Certificate and Certificate Revocation
     * List (CRL) Profile
     *
     * @param cert Certificate to be verified
     * @return Verification result
     * @throws InvalidAlgorithmParameterException
     */
    public CertVerifyResult verify(final X509Certificate cert)
            throws InvalidAlgorithmParameterException  {

        // Path building uses only the certificates on certStack.
        return verify(cert, null);
    }

    /**
     * AttributeCertificate verification: checks validity, the owner and issuer
     * certificates, revocation (if enabled) and the signature.
     *
     * @param cert Attribute certificate to be verified
     * @param date Date at which validity is checked
     * @return Verification result
     * @throws InvalidAlgorithmParameterException
     */
    private CertVerifyResult verifyAttrCertPath(X509AttributeCertificate cert,
                                Date date) throws InvalidAlgorithmParameterException {

        // The date given applies only to the attribute certificate's own validity window; the
        // owner and issuer are checked later through verify, against the date in VerifyParams.
        try {
            cert.checkValidity(date);
        } catch (CertificateNotYetValidException cae) {
            return new CertVerifyResult(CertVerifyResult.AVCVR_CERT_NOT_YET_VALID, date, cae);
        } catch (CertificateExpiredException cee) {
            return new CertVerifyResult(CertVerifyResult.AVCVR_CERT_EXPIRED, date, cee);
        }

        int n = NativeCrypto.sk_X509_num(certStack.getNativeRef());
        OpenSSLX509Certificate ownerCert = null;
        OpenSSLX509Certificate attrIssuerCert = null;

        // The selector matches both the holder and the issuer of the attribute certificate against
        // candidate certificates.
        X509CertSelector attrSelector = new X509CertSelector();
        attrSelector.setAttributeCertificate(cert);

        for (int i = 0; i < n; i++) {
            long curCertH = NativeCrypto.sk_X509_value(certStack.getNativeRef(), i);

            // Every stack entry is duplicated to test it; the first match of each kind is kept and
            // later matches are ignored. One certificate may fill both roles.
            OpenSSLX509Certificate sh =
                    new OpenSSLX509Certificate(NativeCrypto.X509_dup(curCertH));

            if (ownerCert == null && attrSelector.matchAttributeCertificate(sh)) {
                ownerCert = sh;
            }

            if (attrIssuerCert == null && attrSelector.matchAttributeCertificateIssuer(sh)) {
                attrIssuerCert = sh;
            }
        }

        // Certificates present only in the store as trusted are not searched, so owner and issuer
        // must both be on certStack.
        if (ownerCert == null || attrIssuerCert == null) {
            return new CertVerifyResult(CertVerifyResult.AVCVR_CERT_PATH_NOT_BUILT, date);
        }

        // Owner and issuer each go through full path validation; the first failing result is
        // returned unchanged.
        CertVerifyResult res1 = verify(ownerCert);
        if (!res1.isCertValid()) {
            return res1;
        }

        CertVerifyResult res2 = verify(attrIssuerCert);
        if (!res2.isCertValid()) {
            return res2;
        }

        // This check runs only when revocationEnabled is set. For example, a return of -3 gives a
        // result with status 3.
        if (isRevocationEnabled()) {
            int errorCode = NativeCrypto.X509AT_isNotRevoked(certStore.getNativeRef(),
                    attrIssuerCert.getContext(), cert.getContext());
            if (errorCode <= 0) {
                NativeCrypto.X509_verify_cert_error_string(-errorCode);
                // zero: the attribute certificate is revoked; negative: the error code of the check
                return new CertVerifyResult(errorCode == 0 ? CertVerifyResult.AVCVR_CERT_REVOKED : -errorCode, date);
            }
        }

        // Any exception from the signature check, not only signature failures, becomes a failure
        // result that carries it.
        try {
            cert.verify(attrIssuerCert.getPublicKey());
        } catch (Exception ex) {
            return new CertVerifyResult(7, date, ex);
        }
        attrIssuerCert.dummyTouch();
        dummyTouch();
        if (verifyParams != null) {
            verifyParams.dummyTouch();
        }
        // A valid result is dated at the current time, not at the date that was checked.
        return new CertVerifyResult(CertVerifyResult.AVCVR_CERT_VALID, new Date());
    }

    /**
     * Performs attribute certificate verification at the current date.
     *
     * @param attrCert Attribute certificate to be verified
     * @return Verification result
     * @throws InvalidAlgorithmParameterException
     */
    public CertVerifyResult verify(final X509AttributeCertificate attrCert)
            throws InvalidAlgorithmParameterException {

        if (attrCert == null) {
            // Null is rejected with NullPointerException, unlike the IllegalArgumentException
            // thrown by the X509Certificate overload.
            throw new NullPointerException("X509Certificate certificate cannot be null.");
        }

        // Validity is checked at the current time.
        return verifyAttrCertPath(attrCert, new Date());
    }

    /**
     * Performs attribute certificate verification at the given date.
     *
     * @param attrCert Attribute certificate to be verified
     * @param date Date at which validity is checked
     * @return Verification result
     * @throws InvalidAlgorithmParameterException
     */
    public CertVerifyResult verify(final X509AttributeCertificate attrCert, final Date date)
            throws InvalidAlgorithmParameterException {

        if (attrCert == null) {
            throw new NullPointerException("X509Certificate certificate cannot be null.");
        }

        // A null date is passed straight through to checkValidity.
        return verifyAttrCertPath(attrCert, date);
    }
}
