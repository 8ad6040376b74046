package com.zenvator.patient.ui.presc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import model.PrescCopy;
import server.Store;

public class PrescCopyTest extends ServerTestCase {

    @Test
    public void copyOfAnOnlinePrescriptionIsRequestedAndItsDetailFollowsPushedChanges() {
        PrescCopyOnlineActivity online = Robolectric.buildActivity(PrescCopyOnlineActivity.class,
                new Intent().putExtra("orgId", "o1")).setup().get();
        ListView list = online.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        online.findViewById(R.id.submit_button).performClick();
        assertEquals(online.getString(R.string.presc_copy_none_selected), ShadowToast.getTextOfLatestToast());
        // newest first: pr1, then pr2
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.checkbox).performClick();
        online.findViewById(R.id.submit_button).performClick();
        waitFor(online::isFinishing);
        PrescCopy copy = (PrescCopy) shadowOf(online).getResultIntent().getSerializableExtra("prescCopy");
        List<JsonObject> stored = server.store().list("prescCopies", r -> true);
        assertEquals(1, stored.size());
        assertEquals("pr1", Store.str(stored.get(0), "prescId"));
        assertEquals("o1", Store.str(stored.get(0), "orgId"));

        PrescCopyInfoActivity info = Robolectric.buildActivity(PrescCopyInfoActivity.class,
                new Intent().putExtra("prescCopy", copy)).setup().get();
        waitFor(() -> shownText(info.getWindow().getDecorView()).contains("Licorice root"));
        assertTrue(shownText(info.getWindow().getDecorView()).contains("Waiting"));

        JsonObject copied = new JsonObject();
        copied.addProperty("status", "1");
        server.store().update("prescCopies", "prescCopyId", copy.getPrescCopyId(), copied);
        info.sendBroadcast(new Intent("com.zenvator.patient.push.presc.copy")
                .putExtra("prescCopyId", copy.getPrescCopyId()).putExtra("status", "1"));
        waitFor(() -> shownText(info.getWindow().getDecorView()).contains("Copied"));
    }
}
