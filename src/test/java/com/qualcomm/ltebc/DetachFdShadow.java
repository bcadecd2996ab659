package com.qualcomm.ltebc;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The host's part for file descriptors: Robolectric's ParcelFileDescriptor opens a real file but
 * cannot detach its descriptor (detachFd fails on SDK 35), which the app does before it hands temp
 * files to the MSP. This detaches the real descriptor: it returns its number and leaves the Java
 * side holding none, so whoever takes the number owns and closes it. Needs
 * --add-opens java.base/java.io (the pom's test argLine).
 */
@Implements(ParcelFileDescriptor.class)
public class DetachFdShadow extends ShadowParcelFileDescriptor {

    @RealObject private ParcelFileDescriptor realObject;

    @Implementation
    protected int detachFd() throws IOException {
        FileDescriptor descriptor = realObject.getFileDescriptor();
        int fd = ReflectionHelpers.getField(descriptor, "fd");
        ReflectionHelpers.setField(descriptor, "fd", -1);
        realObject.close();
        return fd;
    }
}
