/*
 * Prepares feedback for posting in two steps: on a background thread it copies type, subtype,
 * customer and marketplace ids from a FeedbackInput into a PostFeedbackInput and serializes the
 * MapsFeedbackData payload to a JSON string with a Jackson ObjectMapper. The result is then handed
 * on the UI thread to the feedback service. Only the first argument passed to execute is used.
 */
package com.amazon.geo.client.maps.feedback;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.feedback.model.FeedbackInput;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.maps.feedback.service.FeedbackService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackInput;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.map.ObjectMapper;

public class PrepareAndQueueFeedbackTask extends
        AsyncTask<FeedbackInput, Void, PostFeedbackInput> {

    private static final String TAG = MapsLog.getTag(PrepareAndQueueFeedbackTask.class);

    private final FeedbackService mFeedbackService;
    private final ObjectMapper mObjectMapper;

    public PrepareAndQueueFeedbackTask(Context context) {
        // The service is looked up once per task, and onPostExecute checks it for null before
        // using it.
        mFeedbackService = Required.from(context, FeedbackService.class);
        mObjectMapper = GlobalJsonFactoryHolderJackson.getInstance().createNewObjectMapper();
    }

    @Override
    protected PostFeedbackInput doInBackground(FeedbackInput... input) {
        PostFeedbackInput postFeedbackInput = null;
        try {
            // A serialization failure is logged and null is returned, and onPostExecute still
            // passes that null to postFeedback.
            postFeedbackInput = convertInput(input[0]);
        } catch (IOException e) {
            MapsLog.error(TAG, "Error converting feedback input", e);
        }

        return postFeedbackInput;
    }

    @Override
    protected void onPostExecute(PostFeedbackInput postFeedbackInput) {
        if(mFeedbackService != null) {
            mFeedbackService.postFeedback(postFeedbackInput);
        }
    }

    private PostFeedbackInput convertInput(FeedbackInput request)
            throws IOException {
        PostFeedbackInput postFeedbackInput = new PostFeedbackInput();
        postFeedbackInput.setType(request.getType());
        postFeedbackInput.setSubType(request.getSubType());
        postFeedbackInput.setCustomerId(request.getDirectedId());
        postFeedbackInput.setMarketplaceId(request.getMarketplaceId());
        // The payload version is fixed at "1" for every request built here.
        postFeedbackInput.setPayloadVersion("1");
        postFeedbackInput.setPayload(convertMapsFeedbackToJsonString(request
                .getMapsFeedbackData()));

        return postFeedbackInput;
    }

    private String convertMapsFeedbackToJsonString(MapsFeedbackData feedbackData)
            throws IOException {
        String returnValue = null;

        // Feedback without maps data gives a null payload and not the JSON text "null".
        if (feedbackData != null) {
            Writer strWriter = new StringWriter();
            mObjectMapper.writeValue(strWriter, feedbackData);

            returnValue = strWriter.toString();
        }

        return returnValue;
    }
}
