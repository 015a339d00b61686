// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): the
// MQConstants this project uses, with the numeric values of the MQ API.
package com.ibm.mq.constants;

public interface MQConstants {
  int MQOO_INPUT_AS_Q_DEF = 1;
  int MQOO_BROWSE = 8;
  int MQGMO_WAIT = 1;
  int MQGMO_SYNCPOINT = 2;
  int MQGMO_BROWSE_FIRST = 16;
  int MQGMO_BROWSE_NEXT = 32;
  int MQGMO_MSG_UNDER_CURSOR = 256;
  byte[] MQMI_NONE = new byte[24];
  byte[] MQCI_NONE = new byte[24];
  int MQRC_NO_MSG_AVAILABLE = 2033;
}
