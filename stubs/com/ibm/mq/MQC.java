// Replacement of the IBM MQ classes API (file-based, see MQQueueManager): the MQC constants this
// project uses, with the numeric values of the MQ API.
package com.ibm.mq;

public interface MQC {
  String MQFMT_STRING = "MQSTR   ";
  String MQFMT_NONE = "        ";
  int MQPER_PERSISTENT = 1;
  int MQMF_SEGMENTATION_ALLOWED = 1;
  int MQMF_MSG_IN_GROUP = 8;
  int MQMF_LAST_MSG_IN_GROUP = 16;
  int MQPMO_NONE = 0;
  int MQGMO_NONE = 0;
  int MQGMO_BROWSE_NEXT = 32;
  int MQGMO_ACCEPT_TRUNCATED_MSG = 64;
  int MQOO_INPUT_AS_Q_DEF = 1;
  int MQOO_INPUT_SHARED = 2;
  int MQOO_BROWSE = 8;
  int MQOO_OUTPUT = 16;
  int MQOO_INQUIRE = 32;
  int MQMO_NONE = 0;
  int MQRC_DATA_LENGTH_ERROR = 2010;
  int MQRC_MSG_TOO_BIG_FOR_Q = 2030;
  int MQRC_MSG_TOO_BIG_FOR_Q_MGR = 2031;
  int MQRC_UNKNOWN_OBJECT_NAME = 2085;
}
