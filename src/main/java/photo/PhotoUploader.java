/*
 * Posts a photo through the Facebook Graph API for the current access token. A local file or
 * content URI is sent through the SDK's photo upload request. Any other URI is sent by its string
 * form as the "url" parameter of a POST. The target is the given album's photos, or the user's own
 * photos when no album ID is given.
 */
package photo;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.internal.Utility;
import com.facebook.internal.instrument.crashshield.AutoHandleExceptions;

import java.io.FileNotFoundException;

@AutoHandleExceptions
public abstract class PhotoUploader {
    public static void uploadPhoto(String albumId, Uri imageUri, Bundle params, GraphRequest.Callback callback) throws FileNotFoundException {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A photo with an album ID goes to that album, any other to the user's own photos.
        String graphPath = albumId != null && !albumId.isEmpty() ? albumId + "/photos" : "me/photos";

        // File and content URIs are read by the SDK's upload request, which is where a
        // FileNotFoundException can come from.
        if (Utility.isFileUri(imageUri) || Utility.isContentUri(imageUri)) {
            GraphRequest.newUploadPhotoRequest(accessToken, graphPath, imageUri, null, params, callback).j();
        } else {
            // The caller's params are copied into a new Bundle, so adding "url" leaves the
            // caller's bundle unchanged.
            Bundle parameters = new Bundle();
            if (params != null) {
                parameters.putAll(params);
            }
            parameters.putString("url", imageUri.toString());

            GraphRequest request = new GraphRequest(accessToken, graphPath, parameters, HttpMethod.POST, callback);
            request.j();
        }
    }
}
