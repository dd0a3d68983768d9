package com.taldatec.card.adapter;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldatec.card.TestCards;
import com.taldatec.common.base.SuperActivity;
import com.taldatec.datasource.ListDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardRecycleAdapterTest {

    public static class Host extends SuperActivity {
    }

    @Test
    public void createsAndBindsTheRegisteredCardView() {
        TestCards.register();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(host);
        CardRecycleAdapter adapter = new CardRecycleAdapter(host, null, recyclerView);
        TestCards.TextVo vo = new TestCards.TextVo();
        vo.text = "a";
        ListDataSource data = new ListDataSource();
        data.add(new TestCards.TextConverter().convert(vo), false);
        adapter.setCardDataSet(data);

        CardViewHolder holder = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals("a", ((TextView) holder.itemView).getText().toString());
    }
}
