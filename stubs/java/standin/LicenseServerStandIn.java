package standin;

import android.os.ParcelFileDescriptor;

import com.qualcomm.qti.qms.api.minksocket.IMinkSocketFd;

/**
 * Stand-in for the licence server: the TrustZone access service
 * (com.qualcomm.qti.qms.service.trustzoneaccess.TZAccessService) that MinkSocketFdInternals binds.
 * It always refuses: request() hands out no descriptor, so the app's own check ends invalid.
 * The host (a test or the example) registers this binder for the service's intent.
 */
public class LicenseServerStandIn extends IMinkSocketFd.Stub {

    public static final String ACTION = "com.qualcomm.qti.qms.service.trustzoneaccess.TZAccessService";
    public static final String PACKAGE = "com.qualcomm.qti.qms.service.trustzoneaccess";

    @Override
    public ParcelFileDescriptor request(String fdName, int[] openerHandle) {
        return null;
    }
}
