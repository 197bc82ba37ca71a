/*
 * Runs on its own thread and requests month-ticket data for the activity's resType and resId. It
 * parses the bytes into activity.ticketInfo and reports the outcome to infoHandler, which
 * TicketRefreshHandler reads on the main thread. ticketInfo is written before the message is sent,
 * so the handler reads the new data.
 */
package com.qd.smreader.bookread.text;

import com.qd.netprotocol.NdDataHelper;
import com.qd.netprotocol.RequestMonthTicketInfoNdData;
import com.qd.netprotocol.SuperByteNdData;
import com.qd.smreader.Constants;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.download.RequestMethod;

import java.io.InputStream;

/**
 * Background thread that fetches month-ticket info. It sends infoHandler what 0 for resultState
 * RESULT_OK (10000), and what 1 for any other state, a null stream or an exception.
 */
final class TicketInfoLoader extends Thread
{

	final TicketActivity activity;

	public final void run()
	{
		// The resource type and id are appended as query parameters to the month-ticket base url.
		// UrlUtil.buildRequestUrl then finishes the url.
		String url = UrlUtil.buildRequestUrl((new StringBuilder(String.valueOf(Constants.URL_MONTH_TICKET_INFO))).append("&restype=").append(activity.resType).append("&resid=").append(activity.resId).toString());
		try
		{
			InputStream inputstream = DownloadNetworkUtil.create(RequestMethod.get).openStream(url);
			if (inputstream != null)
			{
				byte data[] = NdDataHelper.readBytes(inputstream);
				// ticketInfo is replaced even when the state is not RESULT_OK, so the failure path
				// still leaves the parsed response on the activity.
				activity.ticketInfo = new RequestMonthTicketInfoNdData(data);
				if (activity.ticketInfo.resultState == SuperByteNdData.RESULT_OK)
				{
					activity.infoHandler.sendEmptyMessage(0);
				} else
				{
					activity.infoHandler.sendEmptyMessage(1);
				}
			} else
			{
				activity.infoHandler.sendEmptyMessage(1);
			}
			return;
		} catch (Exception exception)
		{
			// The null check only guards the failure message sent after an exception.
			if (activity.infoHandler != null)
			{
				activity.infoHandler.sendEmptyMessage(1);
			}
		}
	}

	TicketInfoLoader(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
