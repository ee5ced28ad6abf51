/*
 * Extends License with reading a license file, an online activation that takes seven string
 * parameters and returns a string, and access to the user, the key and the certificate settings.
 */
package com.milerio.license2;

import com.milerio.commons.a.CertificateInfo;
import com.milerio.license.License;

/**
 * LicenseStore定义许可证相关操作接口
 */
public interface LicenseStore extends License {

    String loadFile(LicenseFile file);

    String activate(final String product, final String key_device, final String key_activation, final String kind,
                    final String identification, final String activationInfo, final String autoAccept) throws ActivationException;

    void setUser(final String str);

    String getUser();

    String getKey();

    void setKey(final String str);

    CertificateInfo getSettings();

}
