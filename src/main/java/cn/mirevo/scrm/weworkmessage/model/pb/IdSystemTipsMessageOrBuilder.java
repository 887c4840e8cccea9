package cn.mirevo.scrm.weworkmessage.model.pb;

/** Read view shared by IdSystemTipsMessage and its Builder. */
public interface IdSystemTipsMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>repeated IdTips tips = 1;</code>
   */
  java.util.List<IdTips> getTipsList();
  int getTipsCount();
  IdTips getTips(int index);
}
