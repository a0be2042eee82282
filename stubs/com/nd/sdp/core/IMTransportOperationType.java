// Part of the IM transport stand-in (see CoreService): the operations the program asks of the transport,
// and the notifications the transport sends back.
package com.nd.sdp.core;

public enum IMTransportOperationType {
    /** Program to transport: connect the signed-in user. */
    Login(10001),
    /** Program to transport: send the "MSG" BaseSdpMessage. */
    SendNormalMessage(10023),
    /** Program to transport: the message of "inboxMsgId" is taken. */
    AckMessage(10030),
    /** Transport to program: the "MSG" ArriveMessage arrived. */
    ArriveMessage(20001),
    /** Transport to program: the server's answer to the message of "msgSeq": "msgId" and "time", or "error". */
    SendMessageResult(20002),
    /** Transport to program: the connection is now "status" (0 disconnect, 1 connecting, 2 connected). */
    ConnectionStatus(20003);

    private final int mValue;

    IMTransportOperationType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
