package by.peltelin.crypto.conscrypt;

/*
 * Allows the user to specify a parameter for a message digest.
 */
public interface MessageDigestWithParam {

	/**
	 * Accepts any MessageDigestParameterSpec, such as MessageDigestParameter34311 or
	 * MessageDigestParameterSHA256AV.
	 */
	void setParameter(MessageDigestParameterSpec s);
}
