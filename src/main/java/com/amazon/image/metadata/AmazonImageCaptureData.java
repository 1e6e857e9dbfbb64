package com.amazon.image.metadata;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class AmazonImageCaptureData {
    private static Descriptors.Descriptor internal_static_com_amazon_image_metadata_LenticularFrame_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_com_amazon_image_metadata_LenticularFrame_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_com_amazon_image_metadata_Photo_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_com_amazon_image_metadata_Photo_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_com_amazon_image_metadata_PanoramaCapture_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_com_amazon_image_metadata_PanoramaCapture_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {"\n\u0010image_data.proto\u0012\u0019com.amazon.image.metadata\"\u0096\u0003\n\u0005Photo\u0012=\n\u0006facing\u0018\u0001 \u0001(\u000e2-.com.amazon.image.metadata.Photo.CameraFacing\u0012:\n\u0004mode\u0018\u0002 \u0001(\u000e2,.com.amazon.image.metadata.Photo.CaptureMode\u0012C\n\u000flenticularFrame\u0018d \u0001(\u000b2*.com.amazon.image.metadata.LenticularFrame\u0012D\n\u000fpanoramaCapture\u0018\u00c8\u0001 \u0001(\u000b2*.com.amazon.image.metadata.PanoramaCapture\"#\n\fCameraFacing\u0012\b\n\u0004BACK\u0010\0\u0012\t\n\u0005FRONT\u0010\u0001\"b\n\u000bCaptureMode\u0012\b\n\u0004NONE\u0010\0\u0012\n\n\u0006REWIND\u0010\u0001\u0012\u0007\n\u0003HDR\u0010\u0002",
                "\u0012\t\n\u0005BURST\u0010\u0003\u0012\f\n\bPANORAMA\u0010\u0004\u0012\u000e\n\nLENTICULAR\u0010\u0005\u0012\u000b\n\u0007VIDSNAP\u0010\u0006\"V\n\u000fLenticularFrame\u0012\u0014\n\fframe_number\u0018\u0001 \u0001(\u0005\u0012\u0014\n\ftotal_frames\u0018\u0002 \u0001(\u0005\u0012\u0017\n\u000fframe_data_size\u0018\u0003 \u0001(\u0007\"A\n\u000fPanoramaCapture\u0012\u000e\n\u0006x_tilt\u0018\u0001 \u0001(\u0002\u0012\u000e\n\u0006y_tilt\u0018\u0002 \u0001(\u0002\u0012\u000e\n\u0006z_tilt\u0018\u0003 \u0001(\u0002B\u0018B\u0016AmazonImageCaptureData"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                AmazonImageCaptureData.descriptor = root;
                AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_descriptor = (Descriptors.Descriptor) AmazonImageCaptureData.getDescriptor().getMessageTypes().get(0);
                AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_descriptor, new String[]{"Facing", "Mode", "LenticularFrame", "PanoramaCapture"});
                AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_descriptor = (Descriptors.Descriptor) AmazonImageCaptureData.getDescriptor().getMessageTypes().get(1);
                AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_descriptor, new String[]{"FrameNumber", "TotalFrames", "FrameDataSize"});
                AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_descriptor = (Descriptors.Descriptor) AmazonImageCaptureData.getDescriptor().getMessageTypes().get(2);
                AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_descriptor, new String[]{"XTilt", "YTilt", "ZTilt"});
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }

    private AmazonImageCaptureData() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static final class LenticularFrame extends GeneratedMessage implements LenticularFrameOrBuilder {
        public static final int FRAME_DATA_SIZE_FIELD_NUMBER = 3;
        public static final int FRAME_NUMBER_FIELD_NUMBER = 1;
        public static final int TOTAL_FRAMES_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0;
        public static Parser<LenticularFrame> PARSER = new AbstractParser<LenticularFrame>() {
            public LenticularFrame parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new LenticularFrame(input, extensionRegistry);
            }
        };
        private static final LenticularFrame defaultInstance = new LenticularFrame(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private int frameNumber_;
        private final UnknownFieldSet unknownFields;
        private int totalFrames_;
        private int frameDataSize_;

        private LenticularFrame(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private LenticularFrame(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        static {
            defaultInstance.initFields();
        }

        public static LenticularFrame getDefaultInstance() {
            return defaultInstance;
        }

        public LenticularFrame getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private LenticularFrame(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            case 8:
                                this.bitField0_ |= 1;
                                this.frameNumber_ = input.readInt32();
                                continue;
                            case 16:
                                this.bitField0_ |= 2;
                                this.totalFrames_ = input.readInt32();
                                continue;
                            case 29:
                                this.bitField0_ |= 4;
                                this.frameDataSize_ = input.readFixed32();
                                continue;
                            default:
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                    continue;
                                } else {
                                    continue;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_fieldAccessorTable.ensureFieldAccessorsInitialized(LenticularFrame.class, Builder.class);
        }

        public Parser<LenticularFrame> getParserForType() {
            return PARSER;
        }

        public boolean hasFrameNumber() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getFrameNumber() {
            return this.frameNumber_;
        }

        public boolean hasTotalFrames() {
            return (this.bitField0_ & 2) == 2;
        }

        public int getTotalFrames() {
            return this.totalFrames_;
        }

        public boolean hasFrameDataSize() {
            return (this.bitField0_ & 4) == 4;
        }

        public int getFrameDataSize() {
            return this.frameDataSize_;
        }

        private void initFields() {
            this.frameNumber_ = 0;
            this.totalFrames_ = 0;
            this.frameDataSize_ = 0;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == -1) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else if (isInitialized == 1) {
                return true;
            } else {
                return false;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.frameNumber_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeInt32(2, this.totalFrames_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeFixed32(3, this.frameDataSize_);
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeInt32Size(1, this.frameNumber_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.totalFrames_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeFixed32Size(3, this.frameDataSize_);
            }
            size += getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static LenticularFrame parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LenticularFrame parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LenticularFrame parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LenticularFrame parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LenticularFrame parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static LenticularFrame parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static LenticularFrame parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static LenticularFrame parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static LenticularFrame parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static LenticularFrame parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(LenticularFrame prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements LenticularFrameOrBuilder {
            private int bitField0_;
            private int frameDataSize_;
            private int frameNumber_;
            private int totalFrames_;

            public static final Descriptors.Descriptor getDescriptor() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_fieldAccessorTable.ensureFieldAccessorsInitialized(LenticularFrame.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (LenticularFrame.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.frameNumber_ = 0;
                this.bitField0_ &= -2;
                this.totalFrames_ = 0;
                this.bitField0_ &= -3;
                this.frameDataSize_ = 0;
                this.bitField0_ &= -5;
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_LenticularFrame_descriptor;
            }

            public LenticularFrame getDefaultInstanceForType() {
                return LenticularFrame.getDefaultInstance();
            }

            public LenticularFrame build() {
                LenticularFrame result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public LenticularFrame buildPartial() {
                LenticularFrame result = new LenticularFrame(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.frameNumber_ = this.frameNumber_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.totalFrames_ = this.totalFrames_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.frameDataSize_ = this.frameDataSize_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof LenticularFrame) {
                    return mergeFrom((LenticularFrame) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(LenticularFrame other) {
                if (other != LenticularFrame.getDefaultInstance()) {
                    if (other.hasFrameNumber()) {
                        setFrameNumber(other.getFrameNumber());
                    }
                    if (other.hasTotalFrames()) {
                        setTotalFrames(other.getTotalFrames());
                    }
                    if (other.hasFrameDataSize()) {
                        setFrameDataSize(other.getFrameDataSize());
                    }
                    mergeUnknownFields(other.getUnknownFields());
                }
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                LenticularFrame parsedMessage = null;
                try {
                    parsedMessage = LenticularFrame.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (LenticularFrame) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public boolean hasFrameNumber() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getFrameNumber() {
                return this.frameNumber_;
            }

            public Builder setFrameNumber(int value) {
                this.bitField0_ |= 1;
                this.frameNumber_ = value;
                onChanged();
                return this;
            }

            public Builder clearFrameNumber() {
                this.bitField0_ &= -2;
                this.frameNumber_ = 0;
                onChanged();
                return this;
            }

            public boolean hasTotalFrames() {
                return (this.bitField0_ & 2) == 2;
            }

            public int getTotalFrames() {
                return this.totalFrames_;
            }

            public Builder setTotalFrames(int value) {
                this.bitField0_ |= 2;
                this.totalFrames_ = value;
                onChanged();
                return this;
            }

            public Builder clearTotalFrames() {
                this.bitField0_ &= -3;
                this.totalFrames_ = 0;
                onChanged();
                return this;
            }

            public boolean hasFrameDataSize() {
                return (this.bitField0_ & 4) == 4;
            }

            public int getFrameDataSize() {
                return this.frameDataSize_;
            }

            public Builder setFrameDataSize(int value) {
                this.bitField0_ |= 4;
                this.frameDataSize_ = value;
                onChanged();
                return this;
            }

            public Builder clearFrameDataSize() {
                this.bitField0_ &= -5;
                this.frameDataSize_ = 0;
                onChanged();
                return this;
            }
        }
    }

    public interface LenticularFrameOrBuilder extends MessageOrBuilder {
        int getFrameDataSize();

        int getFrameNumber();

        int getTotalFrames();

        boolean hasFrameDataSize();

        boolean hasFrameNumber();

        boolean hasTotalFrames();
    }

    public static final class Photo extends GeneratedMessage implements PhotoOrBuilder {
        public static final int FACING_FIELD_NUMBER = 1;
        public static final int LENTICULARFRAME_FIELD_NUMBER = 100;
        public static final int MODE_FIELD_NUMBER = 2;
        public static final int PANORAMACAPTURE_FIELD_NUMBER = 200;
        private static final long serialVersionUID = 0;
        public static Parser<Photo> PARSER = new AbstractParser<Photo>() {
            public Photo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Photo(input, extensionRegistry);
            }
        };
        private static final Photo defaultInstance = new Photo(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private final UnknownFieldSet unknownFields;
        private int bitField0_;
        private CameraFacing facing_;
        private CaptureMode mode_;
        private LenticularFrame lenticularFrame_;
        private PanoramaCapture panoramaCapture_;

        private Photo(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private Photo(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        static {
            defaultInstance.initFields();
        }

        public static Photo getDefaultInstance() {
            return defaultInstance;
        }

        public Photo getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Photo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        int rawValue;
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                rawValue = input.readEnum();
                                CameraFacing facingValue = CameraFacing.valueOf(rawValue);
                                if (facingValue == null) {
                                    unknownFields.mergeVarintField(1, rawValue);
                                    break;
                                } else {
                                    this.bitField0_ |= 1;
                                    this.facing_ = facingValue;
                                    break;
                                }
                            }
                            case 16: {
                                rawValue = input.readEnum();
                                CaptureMode value = CaptureMode.valueOf(rawValue);
                                if (value == null) {
                                    unknownFields.mergeVarintField(2, rawValue);
                                    break;
                                } else {
                                    this.bitField0_ |= 2;
                                    this.mode_ = value;
                                    break;
                                }
                            }
                            case 802: {
                                LenticularFrame.Builder subBuilder = null;
                                if ((this.bitField0_ & 4) == 4) {
                                    subBuilder = this.lenticularFrame_.toBuilder();
                                }
                                this.lenticularFrame_ = input.readMessage(LenticularFrame.PARSER, extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.lenticularFrame_);
                                    this.lenticularFrame_ = subBuilder.buildPartial();
                                }
                                this.bitField0_ |= 4;
                                break;
                            }
                            case 1602: {
                                PanoramaCapture.Builder subBuilder = null;
                                if ((this.bitField0_ & 8) == 8) {
                                    subBuilder = this.panoramaCapture_.toBuilder();
                                }
                                this.panoramaCapture_ = input.readMessage(PanoramaCapture.PARSER, extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.panoramaCapture_);
                                    this.panoramaCapture_ = subBuilder.buildPartial();
                                }
                                this.bitField0_ |= 8;
                                break;
                            }
                            default:
                                if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_fieldAccessorTable.ensureFieldAccessorsInitialized(Photo.class, Builder.class);
        }

        public Parser<Photo> getParserForType() {
            return PARSER;
        }

        public boolean hasFacing() {
            return (this.bitField0_ & 1) == 1;
        }

        public CameraFacing getFacing() {
            return this.facing_;
        }

        public boolean hasMode() {
            return (this.bitField0_ & 2) == 2;
        }

        public CaptureMode getMode() {
            return this.mode_;
        }

        public boolean hasLenticularFrame() {
            return (this.bitField0_ & 4) == 4;
        }

        public LenticularFrame getLenticularFrame() {
            return this.lenticularFrame_;
        }

        public LenticularFrameOrBuilder getLenticularFrameOrBuilder() {
            return this.lenticularFrame_;
        }

        public boolean hasPanoramaCapture() {
            return (this.bitField0_ & 8) == 8;
        }

        public PanoramaCapture getPanoramaCapture() {
            return this.panoramaCapture_;
        }

        public PanoramaCaptureOrBuilder getPanoramaCaptureOrBuilder() {
            return this.panoramaCapture_;
        }

        private void initFields() {
            this.facing_ = CameraFacing.BACK;
            this.mode_ = CaptureMode.NONE;
            this.lenticularFrame_ = LenticularFrame.getDefaultInstance();
            this.panoramaCapture_ = PanoramaCapture.getDefaultInstance();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == -1) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else if (isInitialized == 1) {
                return true;
            } else {
                return false;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeEnum(1, this.facing_.getNumber());
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeEnum(2, this.mode_.getNumber());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeMessage(100, this.lenticularFrame_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeMessage(200, this.panoramaCapture_);
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeEnumSize(1, this.facing_.getNumber());
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeEnumSize(2, this.mode_.getNumber());
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeMessageSize(100, this.lenticularFrame_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeMessageSize(200, this.panoramaCapture_);
            }
            size += getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static Photo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Photo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Photo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Photo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Photo parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Photo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Photo parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static Photo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static Photo parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Photo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(Photo prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public enum CaptureMode implements ProtocolMessageEnum {
            NONE(0, 0),
            REWIND(1, 1),
            HDR(2, 2),
            BURST(3, 3),
            PANORAMA(4, 4),
            LENTICULAR(5, 5),
            VIDSNAP(6, 6);

            public static final int BURST_VALUE = 3;
            public static final int HDR_VALUE = 2;
            public static final int LENTICULAR_VALUE = 5;
            public static final int NONE_VALUE = 0;
            public static final int PANORAMA_VALUE = 4;
            public static final int REWIND_VALUE = 1;
            public static final int VIDSNAP_VALUE = 6;
            private static Internal.EnumLiteMap<CaptureMode> internalValueMap = new Internal.EnumLiteMap<CaptureMode>() {
                public CaptureMode findValueByNumber(int number) {
                    return CaptureMode.valueOf(number);
                }
            };
            private static final CaptureMode[] VALUES = values();
            private final int index;
            private final int value;

            CaptureMode(int index, int value) {
                this.index = index;
                this.value = value;
            }

            public final int getNumber() {
                return this.value;
            }

            public static CaptureMode valueOf(int value) {
                switch (value) {
                    case 0:
                        return NONE;
                    case 1:
                        return REWIND;
                    case 2:
                        return HDR;
                    case 3:
                        return BURST;
                    case 4:
                        return PANORAMA;
                    case 5:
                        return LENTICULAR;
                    case 6:
                        return VIDSNAP;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<CaptureMode> internalGetValueMap() {
                return internalValueMap;
            }

            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
            }

            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                return Photo.getDescriptor().getEnumTypes().get(1);
            }

            public static CaptureMode valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() == getDescriptor()) {
                    return VALUES[desc.getIndex()];
                }
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
        }

        public enum CameraFacing implements ProtocolMessageEnum {
            BACK(0, 0),
            FRONT(1, 1);

            public static final int BACK_VALUE = 0;
            public static final int FRONT_VALUE = 1;
            private static Internal.EnumLiteMap<CameraFacing> internalValueMap = new Internal.EnumLiteMap<CameraFacing>() {
                public CameraFacing findValueByNumber(int number) {
                    return CameraFacing.valueOf(number);
                }
            };
            private static final CameraFacing[] VALUES = values();
            private final int index;
            private final int value;

            CameraFacing(int index, int value) {
                this.index = index;
                this.value = value;
            }

            public final int getNumber() {
                return this.value;
            }

            public static CameraFacing valueOf(int value) {
                switch (value) {
                    case 0:
                        return BACK;
                    case 1:
                        return FRONT;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<CameraFacing> internalGetValueMap() {
                return internalValueMap;
            }

            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
            }

            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                return Photo.getDescriptor().getEnumTypes().get(0);
            }

            public static CameraFacing valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() == getDescriptor()) {
                    return VALUES[desc.getIndex()];
                }
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements PhotoOrBuilder {
            private int bitField0_;
            private SingleFieldBuilder<PanoramaCapture, PanoramaCapture.Builder, PanoramaCaptureOrBuilder> panoramaCaptureBuilder_;
            private SingleFieldBuilder<LenticularFrame, LenticularFrame.Builder, LenticularFrameOrBuilder> lenticularFrameBuilder_;
            private CameraFacing facing_ = CameraFacing.BACK;
            private CaptureMode mode_ = CaptureMode.NONE;
            private LenticularFrame lenticularFrame_ = LenticularFrame.getDefaultInstance();
            private PanoramaCapture panoramaCapture_ = PanoramaCapture.getDefaultInstance();

            public static final Descriptors.Descriptor getDescriptor() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_fieldAccessorTable.ensureFieldAccessorsInitialized(Photo.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (Photo.alwaysUseFieldBuilders) {
                    getLenticularFrameFieldBuilder();
                    getPanoramaCaptureFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.facing_ = CameraFacing.BACK;
                this.bitField0_ &= -2;
                this.mode_ = CaptureMode.NONE;
                this.bitField0_ &= -3;
                if (this.lenticularFrameBuilder_ == null) {
                    this.lenticularFrame_ = LenticularFrame.getDefaultInstance();
                } else {
                    this.lenticularFrameBuilder_.clear();
                }
                this.bitField0_ &= -5;
                if (this.panoramaCaptureBuilder_ == null) {
                    this.panoramaCapture_ = PanoramaCapture.getDefaultInstance();
                } else {
                    this.panoramaCaptureBuilder_.clear();
                }
                this.bitField0_ &= -9;
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_Photo_descriptor;
            }

            public Photo getDefaultInstanceForType() {
                return Photo.getDefaultInstance();
            }

            public Photo build() {
                Photo result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public Photo buildPartial() {
                Photo result = new Photo(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.facing_ = this.facing_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.mode_ = this.mode_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                if (this.lenticularFrameBuilder_ == null) {
                    result.lenticularFrame_ = this.lenticularFrame_;
                } else {
                    result.lenticularFrame_ = this.lenticularFrameBuilder_.build();
                }
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }
                if (this.panoramaCaptureBuilder_ == null) {
                    result.panoramaCapture_ = this.panoramaCapture_;
                } else {
                    result.panoramaCapture_ = this.panoramaCaptureBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof Photo) {
                    return mergeFrom((Photo) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(Photo other) {
                if (other != Photo.getDefaultInstance()) {
                    if (other.hasFacing()) {
                        setFacing(other.getFacing());
                    }
                    if (other.hasMode()) {
                        setMode(other.getMode());
                    }
                    if (other.hasLenticularFrame()) {
                        mergeLenticularFrame(other.getLenticularFrame());
                    }
                    if (other.hasPanoramaCapture()) {
                        mergePanoramaCapture(other.getPanoramaCapture());
                    }
                    mergeUnknownFields(other.getUnknownFields());
                }
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Photo parsedMessage = null;
                try {
                    parsedMessage = Photo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Photo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public boolean hasFacing() {
                return (this.bitField0_ & 1) == 1;
            }

            public CameraFacing getFacing() {
                return this.facing_;
            }

            public Builder setFacing(CameraFacing value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.facing_ = value;
                onChanged();
                return this;
            }

            public Builder clearFacing() {
                this.bitField0_ &= -2;
                this.facing_ = CameraFacing.BACK;
                onChanged();
                return this;
            }

            public boolean hasMode() {
                return (this.bitField0_ & 2) == 2;
            }

            public CaptureMode getMode() {
                return this.mode_;
            }

            public Builder setMode(CaptureMode value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.mode_ = value;
                onChanged();
                return this;
            }

            public Builder clearMode() {
                this.bitField0_ &= -3;
                this.mode_ = CaptureMode.NONE;
                onChanged();
                return this;
            }

            public boolean hasLenticularFrame() {
                return (this.bitField0_ & 4) == 4;
            }

            public LenticularFrame getLenticularFrame() {
                if (this.lenticularFrameBuilder_ == null) {
                    return this.lenticularFrame_;
                }
                return this.lenticularFrameBuilder_.getMessage();
            }

            public Builder setLenticularFrame(LenticularFrame value) {
                if (this.lenticularFrameBuilder_ != null) {
                    this.lenticularFrameBuilder_.setMessage(value);
                } else if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.lenticularFrame_ = value;
                    onChanged();
                }
                this.bitField0_ |= 4;
                return this;
            }

            public Builder setLenticularFrame(LenticularFrame.Builder builderForValue) {
                if (this.lenticularFrameBuilder_ == null) {
                    this.lenticularFrame_ = builderForValue.build();
                    onChanged();
                } else {
                    this.lenticularFrameBuilder_.setMessage(builderForValue.build());
                }
                this.bitField0_ |= 4;
                return this;
            }

            public Builder mergeLenticularFrame(LenticularFrame value) {
                if (this.lenticularFrameBuilder_ == null) {
                    if ((this.bitField0_ & 4) != 4 || this.lenticularFrame_ == LenticularFrame.getDefaultInstance()) {
                        this.lenticularFrame_ = value;
                    } else {
                        this.lenticularFrame_ = LenticularFrame.newBuilder(this.lenticularFrame_).mergeFrom(value).buildPartial();
                    }
                    onChanged();
                } else {
                    this.lenticularFrameBuilder_.mergeFrom(value);
                }
                this.bitField0_ |= 4;
                return this;
            }

            public Builder clearLenticularFrame() {
                if (this.lenticularFrameBuilder_ == null) {
                    this.lenticularFrame_ = LenticularFrame.getDefaultInstance();
                    onChanged();
                } else {
                    this.lenticularFrameBuilder_.clear();
                }
                this.bitField0_ &= -5;
                return this;
            }

            public LenticularFrame.Builder getLenticularFrameBuilder() {
                this.bitField0_ |= 4;
                onChanged();
                return getLenticularFrameFieldBuilder().getBuilder();
            }

            public LenticularFrameOrBuilder getLenticularFrameOrBuilder() {
                if (this.lenticularFrameBuilder_ != null) {
                    return this.lenticularFrameBuilder_.getMessageOrBuilder();
                }
                return this.lenticularFrame_;
            }

            private SingleFieldBuilder<LenticularFrame, LenticularFrame.Builder, LenticularFrameOrBuilder> getLenticularFrameFieldBuilder() {
                if (this.lenticularFrameBuilder_ == null) {
                    this.lenticularFrameBuilder_ = new SingleFieldBuilder<>(this.lenticularFrame_, getParentForChildren(), isClean());
                    this.lenticularFrame_ = null;
                }
                return this.lenticularFrameBuilder_;
            }

            public boolean hasPanoramaCapture() {
                return (this.bitField0_ & 8) == 8;
            }

            public PanoramaCapture getPanoramaCapture() {
                if (this.panoramaCaptureBuilder_ == null) {
                    return this.panoramaCapture_;
                }
                return this.panoramaCaptureBuilder_.getMessage();
            }

            public Builder setPanoramaCapture(PanoramaCapture value) {
                if (this.panoramaCaptureBuilder_ != null) {
                    this.panoramaCaptureBuilder_.setMessage(value);
                } else if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.panoramaCapture_ = value;
                    onChanged();
                }
                this.bitField0_ |= 8;
                return this;
            }

            public Builder setPanoramaCapture(PanoramaCapture.Builder builderForValue) {
                if (this.panoramaCaptureBuilder_ == null) {
                    this.panoramaCapture_ = builderForValue.build();
                    onChanged();
                } else {
                    this.panoramaCaptureBuilder_.setMessage(builderForValue.build());
                }
                this.bitField0_ |= 8;
                return this;
            }

            public Builder mergePanoramaCapture(PanoramaCapture value) {
                if (this.panoramaCaptureBuilder_ == null) {
                    if ((this.bitField0_ & 8) != 8 || this.panoramaCapture_ == PanoramaCapture.getDefaultInstance()) {
                        this.panoramaCapture_ = value;
                    } else {
                        this.panoramaCapture_ = PanoramaCapture.newBuilder(this.panoramaCapture_).mergeFrom(value).buildPartial();
                    }
                    onChanged();
                } else {
                    this.panoramaCaptureBuilder_.mergeFrom(value);
                }
                this.bitField0_ |= 8;
                return this;
            }

            public Builder clearPanoramaCapture() {
                if (this.panoramaCaptureBuilder_ == null) {
                    this.panoramaCapture_ = PanoramaCapture.getDefaultInstance();
                    onChanged();
                } else {
                    this.panoramaCaptureBuilder_.clear();
                }
                this.bitField0_ &= -9;
                return this;
            }

            public PanoramaCapture.Builder getPanoramaCaptureBuilder() {
                this.bitField0_ |= 8;
                onChanged();
                return getPanoramaCaptureFieldBuilder().getBuilder();
            }

            public PanoramaCaptureOrBuilder getPanoramaCaptureOrBuilder() {
                if (this.panoramaCaptureBuilder_ != null) {
                    return this.panoramaCaptureBuilder_.getMessageOrBuilder();
                }
                return this.panoramaCapture_;
            }

            private SingleFieldBuilder<PanoramaCapture, PanoramaCapture.Builder, PanoramaCaptureOrBuilder> getPanoramaCaptureFieldBuilder() {
                if (this.panoramaCaptureBuilder_ == null) {
                    this.panoramaCaptureBuilder_ = new SingleFieldBuilder<>(this.panoramaCapture_, getParentForChildren(), isClean());
                    this.panoramaCapture_ = null;
                }
                return this.panoramaCaptureBuilder_;
            }
        }
    }

    public interface PhotoOrBuilder extends MessageOrBuilder {
        Photo.CameraFacing getFacing();

        LenticularFrame getLenticularFrame();

        LenticularFrameOrBuilder getLenticularFrameOrBuilder();

        Photo.CaptureMode getMode();

        PanoramaCapture getPanoramaCapture();

        PanoramaCaptureOrBuilder getPanoramaCaptureOrBuilder();

        boolean hasFacing();

        boolean hasLenticularFrame();

        boolean hasMode();

        boolean hasPanoramaCapture();
    }

    public static final class PanoramaCapture extends GeneratedMessage implements PanoramaCaptureOrBuilder {
        public static final int X_TILT_FIELD_NUMBER = 1;
        public static final int Y_TILT_FIELD_NUMBER = 2;
        public static final int Z_TILT_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0;
        public static Parser<PanoramaCapture> PARSER = new AbstractParser<PanoramaCapture>() {
            public PanoramaCapture parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PanoramaCapture(input, extensionRegistry);
            }
        };
        private static final PanoramaCapture defaultInstance = new PanoramaCapture(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private float xTilt_;
        private final UnknownFieldSet unknownFields;
        private float yTilt_;
        private float zTilt_;

        private PanoramaCapture(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private PanoramaCapture(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        static {
            defaultInstance.initFields();
        }

        public static PanoramaCapture getDefaultInstance() {
            return defaultInstance;
        }

        public PanoramaCapture getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private PanoramaCapture(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            case 13:
                                this.bitField0_ |= 1;
                                this.xTilt_ = input.readFloat();
                                continue;
                            case 21:
                                this.bitField0_ |= 2;
                                this.yTilt_ = input.readFloat();
                                continue;
                            case 29:
                                this.bitField0_ |= 4;
                                this.zTilt_ = input.readFloat();
                                continue;
                            default:
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                    continue;
                                } else {
                                    continue;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_fieldAccessorTable.ensureFieldAccessorsInitialized(PanoramaCapture.class, Builder.class);
        }

        public Parser<PanoramaCapture> getParserForType() {
            return PARSER;
        }

        public boolean hasXTilt() {
            return (this.bitField0_ & 1) == 1;
        }

        public float getXTilt() {
            return this.xTilt_;
        }

        public boolean hasYTilt() {
            return (this.bitField0_ & 2) == 2;
        }

        public float getYTilt() {
            return this.yTilt_;
        }

        public boolean hasZTilt() {
            return (this.bitField0_ & 4) == 4;
        }

        public float getZTilt() {
            return this.zTilt_;
        }

        private void initFields() {
            this.xTilt_ = 0.0f;
            this.yTilt_ = 0.0f;
            this.zTilt_ = 0.0f;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == -1) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else if (isInitialized == 1) {
                return true;
            } else {
                return false;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeFloat(1, this.xTilt_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeFloat(2, this.yTilt_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeFloat(3, this.zTilt_);
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeFloatSize(1, this.xTilt_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeFloatSize(2, this.yTilt_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeFloatSize(3, this.zTilt_);
            }
            size += getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static PanoramaCapture parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PanoramaCapture parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PanoramaCapture parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PanoramaCapture parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PanoramaCapture parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PanoramaCapture parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static PanoramaCapture parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PanoramaCapture parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static PanoramaCapture parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PanoramaCapture parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(PanoramaCapture prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements PanoramaCaptureOrBuilder {
            private int bitField0_;
            private float xTilt_;
            private float yTilt_;
            private float zTilt_;

            public static final Descriptors.Descriptor getDescriptor() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_fieldAccessorTable.ensureFieldAccessorsInitialized(PanoramaCapture.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (PanoramaCapture.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.xTilt_ = 0.0f;
                this.bitField0_ &= -2;
                this.yTilt_ = 0.0f;
                this.bitField0_ &= -3;
                this.zTilt_ = 0.0f;
                this.bitField0_ &= -5;
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return AmazonImageCaptureData.internal_static_com_amazon_image_metadata_PanoramaCapture_descriptor;
            }

            public PanoramaCapture getDefaultInstanceForType() {
                return PanoramaCapture.getDefaultInstance();
            }

            public PanoramaCapture build() {
                PanoramaCapture result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public PanoramaCapture buildPartial() {
                PanoramaCapture result = new PanoramaCapture(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.xTilt_ = this.xTilt_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.yTilt_ = this.yTilt_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.zTilt_ = this.zTilt_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof PanoramaCapture) {
                    return mergeFrom((PanoramaCapture) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(PanoramaCapture other) {
                if (other != PanoramaCapture.getDefaultInstance()) {
                    if (other.hasXTilt()) {
                        setXTilt(other.getXTilt());
                    }
                    if (other.hasYTilt()) {
                        setYTilt(other.getYTilt());
                    }
                    if (other.hasZTilt()) {
                        setZTilt(other.getZTilt());
                    }
                    mergeUnknownFields(other.getUnknownFields());
                }
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PanoramaCapture parsedMessage = null;
                try {
                    parsedMessage = PanoramaCapture.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PanoramaCapture) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public boolean hasXTilt() {
                return (this.bitField0_ & 1) == 1;
            }

            public float getXTilt() {
                return this.xTilt_;
            }

            public Builder setXTilt(float value) {
                this.bitField0_ |= 1;
                this.xTilt_ = value;
                onChanged();
                return this;
            }

            public Builder clearXTilt() {
                this.bitField0_ &= -2;
                this.xTilt_ = 0.0f;
                onChanged();
                return this;
            }

            public boolean hasYTilt() {
                return (this.bitField0_ & 2) == 2;
            }

            public float getYTilt() {
                return this.yTilt_;
            }

            public Builder setYTilt(float value) {
                this.bitField0_ |= 2;
                this.yTilt_ = value;
                onChanged();
                return this;
            }

            public Builder clearYTilt() {
                this.bitField0_ &= -3;
                this.yTilt_ = 0.0f;
                onChanged();
                return this;
            }

            public boolean hasZTilt() {
                return (this.bitField0_ & 4) == 4;
            }

            public float getZTilt() {
                return this.zTilt_;
            }

            public Builder setZTilt(float value) {
                this.bitField0_ |= 4;
                this.zTilt_ = value;
                onChanged();
                return this;
            }

            public Builder clearZTilt() {
                this.bitField0_ &= -5;
                this.zTilt_ = 0.0f;
                onChanged();
                return this;
            }
        }
    }

    public interface PanoramaCaptureOrBuilder extends MessageOrBuilder {
        float getXTilt();

        float getYTilt();

        float getZTilt();

        boolean hasXTilt();

        boolean hasYTilt();

        boolean hasZTilt();
    }
}
