package com.example.androidrillib;

import hex.parser.FlashProtocol;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/*****************************************************************************
 * RIL class is used by the main program to drive the reflash process
 *****************************************************************************/
public class RIL {

    // Flash protocol instance
    public FlashProtocol _flashProtocol;
    // File path for the .rpg
    public String fullRPGFilePath;
    // Baud rate for reflashing the board
    public int baudRate;

    /* mechanism for communication with CAN */
    public interface NewProtocolMessage {
        abstract void TransmitMessage(int messageId, boolean isRequest,
                int dataSize, byte[] data);
    }

    public NewProtocolMessage c_newProtocolMessage;

    // accepted messages are received here
    public void AcceptProtocolMessage(int messageId, boolean isRequest,
            int dataSize, byte[] data) {

        // reflash finished, or wrong message, or wrong message class,
        // or no queue set: we toss the message!
        if (_flashProtocol.state == ReflashState.FINISHED
                || _flashProtocol.messageId != messageId
                || _flashProtocol.isRequest != isRequest
                || _flashProtocol.queue == null)
            ; // Toss
        else {
            // QueuedMessage is an inner class of FlashProtocol, so it needs the instance-qualified
            // new. Only messages whose id and request flag match the protocol's get here.
            FlashProtocol.QueuedMessage message = _flashProtocol.new QueuedMessage(
                    isRequest, messageId, dataSize, data);
            // add to the queue while holding its semaphore
            try {
                // Adding under the queue's semaphore keeps the list from changing while another
                // holder of that semaphore reads it.
                _flashProtocol.queue.semaphore.acquire();
                _flashProtocol.queue.messages.add(message);
                _flashProtocol.queue.semaphore.release();
            } catch (InterruptedException e) {
                // An interrupt while waiting drops this message.
                e.printStackTrace();
            }
        }
    }

    // a message that needs to be fired should fire this event
    // 'length' is 'dataSize'
    public void setNewProtocolMessage(NewProtocolMessage event) {
        // The sink below reads this field on every send, so setting it again later redirects
        // output without replacing the sink.
        c_newProtocolMessage = event;
        // receive internal callback from the flash protocol,
        // and redirect the callback outside for external consumers with variable-length data pointer
        _flashProtocol.messageSink = new FlashProtocol.MessageSink() {
            public void TransmitMessage(int messageId, boolean isRequest,
                    int size, byte[] payload) {
                // Fallthrough to the outside via event
                c_newProtocolMessage.TransmitMessage(messageId, isRequest,
                        size, payload);
            }
        };
    }

    /*******************************************************************************************
     * user message strings returned from the RIL when the state changes
     *******************************************************************************************/
    public interface UserMessage {
        abstract void UserMessage(ReflashState state, int progress,
                String message);
    }

    public UserMessage c_userMessage;

    public void setUserMessage(UserMessage event) {
        c_userMessage = event;
        _flashProtocol.stateSink = new FlashProtocol.StateSink() {
            public void UserMessage(ReflashState state, int progress,
                    String message) {
                c_userMessage.UserMessage(state, progress, message);
            }
        };
    }

    // Constructor for RIL class instances
    public RIL(String rpgFilePath, int baudRate) {
        fullRPGFilePath = rpgFilePath;
        this.baudRate = baudRate;
        if (_flashProtocol != null) {
            _flashProtocol = null;
        }
        _flashProtocol = new FlashProtocol(rpgFilePath, baudRate);
    }

    /* report the cancelled state to the user message sink */
    public void CancelFlash() {
        // This only reports CANCELLED to the state sink and does not stop the reflash thread.
        _flashProtocol.stateSink.UserMessage(ReflashState.CANCELLED,
                _flashProtocol.progress, null);
    }

    /**************************************************************************************************************************
     * Start flash if the firmware file exists and the baud rate is supported by the bootloader
     **************************************************************************************************************************/
    public void Flash() throws IOException {
        // The file check runs before the baud rate check. InvalidParameterException is unchecked,
        // so it is not declared.
        if (!(new File(fullRPGFilePath).exists())) {
            throw new IOException("Cannot find the file: " + fullRPGFilePath);
        } else if (baudRate != 125000 && baudRate != 250000
                && baudRate != 500000 && baudRate != 1000000) {
            throw new InvalidParameterException(
                    "Invalid baud rate passed to the RIL. The GCM 196 bootloader only\n"
                            + "supports 125k, 250k, 500k, and 1M baud rates.\n"
                            + "Please adjust the baud rate parameter to one of these values");
        } else {
            // interrupt a reflash thread that is still running
            if (_flashProtocol.thread != null
                    && _flashProtocol.thread.isAlive())
                _flashProtocol.thread.interrupt();
            // A Thread can start only once, so each Flash call needs a new ReflashThread.
            _flashProtocol.thread = _flashProtocol.new ReflashThread();
            _flashProtocol.thread.setPriority(Thread.MAX_PRIORITY);
            _flashProtocol.thread.start();
        }
    }

    public boolean isRunning() {
        // Both operands are always evaluated with |. This is false before the first Flash call.
        return _flashProtocol.thread != null ? (_flashProtocol.active | _flashProtocol.thread.isAlive())
                : false;
    }
}
