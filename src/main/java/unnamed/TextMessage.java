/*
 * Protobuf-lite message with one string field, number 1, held in text_. The runtime drives it
 * through dynamicMethod, which creates instances and builders, merges through a visitor, parses
 * from a CodedInputStream and lazily builds a shared parser from DEFAULT_INSTANCE. Serialization
 * writes the field only when the string is non-empty, so an empty text encodes to zero bytes.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf lite message holding a single string field (field number 1).
 */
public final class TextMessage extends
  com.google.protobuf.GeneratedMessageLite<
      TextMessage, TextMessage.Builder> implements TextMessageOrBuilder {
  public TextMessage() {
    // Starts empty rather than null, since every emptiness check below calls isEmpty on it.
    text_ = "";
  }
  public String text_;

  public String getText() {
    return text_;
  }

  public static Parser<TextMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new TextMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        TextMessage other = (TextMessage) arg1;
        // Each side counts as set only when its string is non-empty, and the visitor picks the
        // resulting value from those flags.
        text_ = visitor.visitString(!text_.isEmpty(), text_,
            !other.text_.isEmpty(), other.text_);
        GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor
            .INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;

        try {
          while (!done) {
            // readTag returns 0 at end of input, which ends the loop.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown fields are discarded; skipField returns false on an end-group tag, which
                // also stops parsing.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2 (length-delimited), that is (1 << 3) | 2, and
              // its bytes must be valid UTF-8.
              case 10: {
                String s = input.readStringRequireUtf8();

                text_ = s;
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // Plain I/O failures are rewrapped as InvalidProtocolBufferException with the partly
          // parsed message attached, then thrown unchecked.
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
        return DEFAULT_INSTANCE;
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the class; PARSER is volatile so other threads see the fully
        // built parser.
        if (PARSER == null) {    synchronized (TextMessage.class) {
            if (PARSER == null) {
              PARSER =
                  new DefaultInstanceBasedParser<TextMessage>(
                      DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means the size is not yet computed, and any other value is reused. For text "hi": 1 tag
    // byte + 1 length byte + 2 bytes = 4.
    if (size != -1) return size;

    size = 0;
    if (!text_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getText());
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!text_.isEmpty()) {
      output.writeString(1, getText());
    }
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        TextMessage, Builder> implements
      TextMessageOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  public static final TextMessage DEFAULT_INSTANCE = new TextMessage();
  static {
    // Frozen once at class load, because this single instance is shared as the default and as the
    // parser's base.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static volatile com.google.protobuf.Parser<TextMessage> PARSER;

}
