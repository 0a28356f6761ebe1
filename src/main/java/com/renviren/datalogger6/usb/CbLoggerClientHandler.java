/*
 * Routes messages from clients of CbLoggerService. A registration adds the client's reply
 * Messenger to a list, and an unregistration removes it. Each send request has its payload type
 * checked before it goes to the matching sendData overload. A failed, throwing or unknown request
 * gets an error-code message back on its replyTo, and broadcast copies a message to every listed
 * client.
 */
package com.renviren.datalogger6.usb;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.VehicleState;

import java.util.ArrayList;

public class CbLoggerClientHandler extends Handler
{

    private CbLoggerService cbLoggerService;

    /**
     * Reply Messengers of registered clients. A client that registers twice is listed twice and
     * receives each broadcast twice.
     */
    private ArrayList<Messenger> mClients = new ArrayList<>();

    CbLoggerClientHandler(CbLoggerService cbLoggerService)
    {
        this.cbLoggerService = cbLoggerService;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            // register client and acknowledge
            case CbLoggerService.MSG_REGISTER_CLIENT:
                // A registration without replyTo is dropped, since there is nowhere to acknowledge
                // or broadcast to.
                if (message.replyTo == null)
                {
                    break;
                }
                mClients.add(message.replyTo);
                // The acknowledgement echoes the MSG_REGISTER_CLIENT code back to the new client.
                sendReply(Message.obtain(null, CbLoggerService.MSG_REGISTER_CLIENT), message.replyTo);
                break;
            // unregister client
            case CbLoggerService.MSG_UNREGISTER_CLIENT:
                // ArrayList.remove drops only the first equal entry, and an unlisted or null
                // replyTo leaves the list unchanged.
                mClients.remove(message.replyTo);
                break;
            // CAN message
            case CbLoggerService.MSG_SEND_MESSAGE:
                boolean canSent = false;
                try
                {
                    // Class equality rejects subclasses as well as other types, and a null obj
                    // makes getClass throw, which the catch below turns into an error reply.
                    if (message.obj.getClass().equals(CanMessage.class))
                        canSent = cbLoggerService.sendData((CanMessage) message.obj);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // canSent stays false for a wrong type, an exception or a false result from
                // sendData, and all three get the same ERROR_ILLEGAL_ARGUMENT reply.
                if (!canSent)
                    sendErrorReply(CbLoggerService.ERROR_ILLEGAL_ARGUMENT, message.replyTo);
                break;
            // command interface string
            case CbLoggerService.MSG_SEND_STRING_MESSAGE:
                boolean commandInterfaceSent = false;
                try
                {
                    if (message.obj != null && message.obj.getClass().equals(String.class))
                        commandInterfaceSent = cbLoggerService.sendData((String) message.obj);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!commandInterfaceSent)
                    sendErrorReply(CbLoggerService.ERROR_ILLEGAL_ARGUMENT, message.replyTo);
                break;
            // carriage state
            case CbLoggerService.MSG_SEND_CARRIAGE_STATE:
                boolean containerSent = false;
                try
                {
                    if (message.obj != null && message.obj.getClass().equals(CarriageState.class))
                        containerSent = cbLoggerService.sendData((CarriageState) message.obj);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!containerSent)
                    sendErrorReply(CbLoggerService.ERROR_ILLEGAL_ARGUMENT, message.replyTo);
                break;
            // vehicle state
            case CbLoggerService.MSG_SEND_VEHICLE_STATE:
                boolean joystickSent = false;
                try
                {
                    if (message.obj != null && message.obj.getClass().equals(VehicleState.class))
                        joystickSent = cbLoggerService.sendData((VehicleState) message.obj);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!joystickSent)
                    sendErrorReply(CbLoggerService.ERROR_ILLEGAL_ARGUMENT, message.replyTo);
                break;
            default:
                // Unknown what codes are answered with the same illegal-argument error.
                sendErrorReply(CbLoggerService.ERROR_ILLEGAL_ARGUMENT, message.replyTo);
                break;
        }
    }

    private void sendReply(Message reply, Messenger sendTo)
    {
        try
        {
            // Called only with a replyTo already checked for null, and a RemoteException is logged
            // without removing the client.
            sendTo.send(reply);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    void broadcast(Message message)
    {
        for (Messenger messenger : mClients)
        {
            try
            {
                // Each client gets its own copy, so one Message object is never queued more than
                // once and the caller's message is left untouched.
                Message copy = Message.obtain();
                copy.copyFrom(message);
                messenger.send(copy);
            } catch (RemoteException e)
            {
                // A failing client is logged and skipped so the remaining clients still receive
                // the broadcast.
                e.printStackTrace();
            }
        }
    }

    private void sendErrorReply(int errCode, Messenger sendTo)
    {
        // Without a replyTo the error has no destination and is dropped.
        if (sendTo != null)
        {
            try
            {
                sendTo.send(Message.obtain(null, errCode));
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
}
